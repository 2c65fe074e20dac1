/*
 * Storage operations for task definitions: save, update, delete, listing all of them or only those
 * of a given class, and lookup by id or name.
 */
package com.lorlelin.raxa.common.model.task.dao;

import com.lorlelin.raxa.common.model.task.TaskDefinition;

import java.util.List;

public interface TaskDefinitionDao {

	void save(TaskDefinition taskDef);

	TaskDefinition update(TaskDefinition taskDef);

	List<TaskDefinition> getAll();

	<T> List<T> getAll(Class<T> cls);

	void delete(TaskDefinition taskDef);

	TaskDefinition findById(Integer id);

	TaskDefinition findByName(String name);
}
