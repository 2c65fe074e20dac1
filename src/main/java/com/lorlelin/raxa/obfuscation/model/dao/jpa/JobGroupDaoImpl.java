/*
 * Repository for JobGroup entities that forwards create, read, update, delete, refresh and version
 * checks to GenericDaoImpl and answers list lookups through named queries. getJobs finds a group's
 * jobs by passing the group's id to the getJobsFromJobGroup query.
 */
package com.lorlelin.raxa.obfuscation.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.obfuscation.model.Job;
import com.lorlelin.raxa.obfuscation.model.JobGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * This class implements an interface to store and retrieve {@link JobGroup} objects into the database. 
 * JPA API is used for this implementation.
 * 
 * 
 */
@Repository("jobGroupDao")
public class JobGroupDaoImpl extends GenericDaoImpl implements com.lorlelin.raxa.obfuscation.model.dao.JobGroupDao {

	public interface JobGroupDao {

	}

	/**
	 * Routed through the inherited update rather than the inherited merge.
	 */
	@Override
	public JobGroup merge(JobGroup obj) {
		return super.update(obj);
	}

	@Override
	public void delete(JobGroup obj) {
		super.delete(obj);
	}

	@Override
	public JobGroup findById(Integer id) {
		return super.findById(JobGroup.class, id);
	}

	@Override
	public List<JobGroup> getAll() {
		return (List<JobGroup>) findByNamedQuery("getJobGroups");
	}

	@Override
	public void save(JobGroup obj) {
		super.save(obj);

	}

	@Override
	public JobGroup update(JobGroup obj) {
		return super.update(obj);
	}

	@Override
	public boolean versionConflict(JobGroup obj) {

		return super.versionConflict(obj);

	}

	@Override
	public JobGroup refresh(JobGroup grp) {
		return super.refresh(grp);
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Job> getJobs(JobGroup grp) {


		// Raw map: the "id" key must match the named parameter in getJobsFromJobGroup, and a null
		// grp throws NullPointerException at getId before any query runs.
		Map map = new HashMap();
		map.put("id", grp.getId());
		return findByNamedQueryAndNamedParams("getJobsFromJobGroup", map);

	}

	

}
