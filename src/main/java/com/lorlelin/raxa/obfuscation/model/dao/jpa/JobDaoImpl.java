package com.lorlelin.raxa.obfuscation.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.obfuscation.model.Job;
import com.lorlelin.raxa.obfuscation.model.dao.JobDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * This class implements an interface to store and retrieve {@link Job} objects into the database. 
 * JPA API is used for this implementation.
 * 
 * 
 */
@Repository("jobDao")
public class JobDaoImpl extends GenericDaoImpl implements JobDao {

	/**
	 * merge delegates to the generic update, so merge and update do the same thing for jobs.
	 */
	@Override
	public Job merge(Job obj) {
		return super.update(obj);
	}

	@Override
	public void delete(Job obj) {
		super.delete(obj);

	}

	@Override
	public Job findById(Integer id) {
		return super.findById(Job.class, id);
	}

	@Override
	public List<Job> getAll() {
		// The getJobs named query decides filtering and order. The cast to List<Job> is unchecked.
		return (List<Job>) findByNamedQuery("getJobs");
	}

	@Override
	public void save(Job obj) {
		super.save(obj);
	}

	@Override
	public Job update(Job obj) {
		return super.update(obj);
	}

	@Override
	public boolean versionConflict(Job obj) {

		return super.versionConflict(obj);

	}



}
