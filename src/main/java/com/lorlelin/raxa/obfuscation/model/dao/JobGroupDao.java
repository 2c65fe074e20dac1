/*
 * Declares persistence operations for JobGroup, plus refresh, which returns a JobGroup, and
 * getJobs, which lists the Job entries of a given group.
 */
package com.lorlelin.raxa.obfuscation.model.dao;

import com.lorlelin.raxa.obfuscation.model.Job;
import com.lorlelin.raxa.obfuscation.model.JobGroup;

import java.util.List;

public interface JobGroupDao
{
	JobGroup findById( Integer id );

	JobGroup merge(JobGroup jobGroup);

    void save( JobGroup jobGroup );

	void delete(JobGroup jobGroup);

	JobGroup update(JobGroup grp);

	List<JobGroup> getAll();

    boolean versionConflict(JobGroup jobGroup);

	JobGroup refresh(JobGroup jobGroup);

    List<Job> getJobs(JobGroup jobGroup);
}
