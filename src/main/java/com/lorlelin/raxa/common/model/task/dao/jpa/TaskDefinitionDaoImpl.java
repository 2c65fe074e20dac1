/*
 * Handles task definition persistence under the DSC_TASK app object. Each public method carries a
 * @Secure tag naming the privilege it needs, then hands the work to the GenericDaoImpl base,
 * either directly or through a named query. Spring registers the class as the repository bean
 * "taskDefinitionDao".
 */
package com.lorlelin.raxa.common.model.task.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.task.TaskDefinition;
import com.lorlelin.raxa.common.model.task.dao.TaskDefinitionDao;
import com.lorlelin.raxa.common.security.Privileges.AppObject;
import com.lorlelin.raxa.common.security.Privileges.Privilege;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.obfuscation.model.ObfuscationTaskDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository(value = "taskDefinitionDao")
public class TaskDefinitionDaoImpl extends GenericDaoImpl implements TaskDefinitionDao {

	@Secure(appObject = AppObject.DSC_TASK, operations = {Privilege.DELETE})
	public void delete(TaskDefinition entity) {
		super.delete(entity);
	}

	@Secure(appObject = AppObject.DSC_TASK, operations = {Privilege.VIEW})
	@SuppressWarnings("unchecked")
	public List<TaskDefinition> getAll() {
		return	(List<TaskDefinition>) findByNamedQuery("getTaskDefinitions");
	}
	
	@Secure(appObject = AppObject.DSC_TASK, operations = {Privilege.VIEW})
	@SuppressWarnings("unchecked")
	public <T> List<T> getAll(Class<T> clz) {
		if (clz == ObfuscationTaskDefinition.class) {			
			return (List <T>) findByNamedQuery("getObfuscationTaskDefinitions");			
		}		
		return null;
	}	

	@Secure(appObject = AppObject.DSC_TASK, operations = {Privilege.VIEW})
	public TaskDefinition findById(Integer input) {
		return super.findById(TaskDefinition.class, input);
	}

	@Secure(appObject = AppObject.DSC_TASK, operations = {Privilege.ADD})
	public void save(TaskDefinition entity) {
		super.save(entity);
	}

	@Secure(appObject = AppObject.DSC_TASK, operations = {Privilege.EDIT})
	public TaskDefinition update(TaskDefinition entity) {
		return super.update(entity);
	}

   @Secure(appObject = AppObject.DSC_TASK, operations = { Privilege.VIEW })
    @SuppressWarnings("unchecked")
    public TaskDefinition findByName(String name) {
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("name", name);
	List<TaskDefinition> ls = findByNamedQueryAndNamedParams("findByName", params);
	// Only the first row is returned, so if several definitions share a name, the query's order
	// decides which one. An empty result gives null.
	return (ls.size() == 0) ? null : ls.get(0);
   }


}
