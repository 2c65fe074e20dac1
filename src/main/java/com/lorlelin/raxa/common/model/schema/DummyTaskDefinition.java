/*
 * Persisted task definition whose only behaviour is to report the fixed task name dummyTask; both
 * constructors just delegate to TaskDefinition.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.task.TaskDefinition;

import javax.persistence.Entity;

@Entity(name = "DUMMY_TASK_DEF")
public class DummyTaskDefinition extends TaskDefinition {
	public DummyTaskDefinition() {
		super();
	}

	public DummyTaskDefinition(String name) {
		super(name);
	}
	@Override
	public String getTaskName() {
		return "dummyTask";
	}
}
