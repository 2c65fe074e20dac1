package com.lorlelin.raxa.obfuscation.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.obfuscation.model.JobExecutionInstance;
import com.lorlelin.raxa.obfuscation.model.dao.JobExecutionInstanceDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements an interface to store and retrieve {@link JobExecutionInstance} objects into the database. 
 * JPA API is used for this implementation.
 * 
 * 
 */
@Repository("jobExecutionInstanceDao")
public class JobExecutionInstanceDaoImpl extends GenericDaoImpl implements
		JobExecutionInstanceDao {

	@Override
	public JobExecutionInstance merge(JobExecutionInstance obj) {
		// merge maps to update here, as in the job DAO.
		return super.update(obj);
	}

	@Override
	public void delete(JobExecutionInstance obj) {
		super.delete(obj);

	}

	@Override
	public JobExecutionInstance findById(Integer id) {
		return super.findById(JobExecutionInstance.class,
				id);
	}

	@Override
	public List<JobExecutionInstance> getAll() {
		// JPQL has no LIMIT: the page of the 20 newest is asked of the query itself.
		return em.createNamedQuery("getJobExecutions").setMaxResults(20).getResultList();
	}

	@Override
	public void save(JobExecutionInstance obj) {
		super.save(obj);
	}

	@Override
	public JobExecutionInstance update(JobExecutionInstance obj) {
		return super.update(obj);
	}

	@Override
	public boolean versionConflict(JobExecutionInstance obj) {

		return super.versionConflict(obj);

	}

	/**
	 * Runs in its own transaction that commits on return. this.save is a plain call inside that
	 * transaction, not a second proxied one.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void saveCommit(JobExecutionInstance obj) {
		this.save(obj);

	}

	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public JobExecutionInstance updateCommit(JobExecutionInstance obj) {
		return super.update(obj);
	}
	
	@Secure(appObject = Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations = {
	Privileges.Privilege.DELETE })
	@Override
	public void deleteAllExecByJob(int jobId) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("jobId", jobId);
		
		// A positive jobId removes only that job's executions. Zero or a negative value uses >=
		// instead, so every execution whose job id is at or above it is removed.
		if(jobId > 0)
			this.executeUpdate("DELETE FROM OBF_JOB_INST r WHERE r.job.id = :jobId", map);
		else
			this.executeUpdate("DELETE FROM OBF_JOB_INST r WHERE r.job.id >= :jobId", map);


	}

	@Override
	public List<JobExecutionInstance> getJobHistory(int jobId) {
		
		// "jobId" must match the parameter name in the getJobExecHistory named query; JPQL has no
		// LIMIT, so the page of the 20 newest is asked of the query itself.
		return em.createNamedQuery("getJobExecHistory").setParameter("jobId", jobId).setMaxResults(20).getResultList();

	}

	/**
	 * Returns the first row of getRunningJobExec, or null when the list is null or empty. Any
	 * further rows are ignored, so which one comes back depends on the query's ordering.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JobExecutionInstance getRunningJobExec(int jobId) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		map.put("jobId", jobId);
		
		List<JobExecutionInstance> list =  findByNamedQueryAndNamedParams("getRunningJobExec", map);
		
		if (list != null && list.size() > 0)
			return list.get(0);
		else
			return null;
	}
 

}
