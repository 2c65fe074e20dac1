/*
 * Declares persistence operations for JobExecutionInstance, including Commit-suffixed save and
 * update variants. It also has queries keyed by a plain int job id, which return a job's execution
 * history, delete all of its executions, or return its running execution.
 */
package com.lorlelin.raxa.obfuscation.model.dao;

import com.lorlelin.raxa.obfuscation.model.JobExecutionInstance;

import java.util.List;

public interface JobExecutionInstanceDao
{
	JobExecutionInstance findById(Integer id);

	JobExecutionInstance merge(JobExecutionInstance jobExecutionInstance);

	void save(JobExecutionInstance jobExecutionInstance);

    JobExecutionInstance update(JobExecutionInstance jobExecutionInstance);

	void delete(JobExecutionInstance jobExecutionInstance);

	List<JobExecutionInstance> getAll();

    boolean versionConflict(JobExecutionInstance jobExecutionInstance);

	void saveCommit(JobExecutionInstance jobExecutionInstance);

	JobExecutionInstance updateCommit(JobExecutionInstance jobExecutionInstance);

	List<JobExecutionInstance> getJobHistory(int jobId);

	void deleteAllExecByJob(int jobId);

	/**
	 * Declared to return a single instance, not a list.
	 */
	JobExecutionInstance getRunningJobExec(int jobId);
}
