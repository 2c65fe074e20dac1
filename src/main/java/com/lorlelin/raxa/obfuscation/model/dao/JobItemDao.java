/*
 * Declares lookup by id, listing, save, merge, update and delete for JobItem, plus a
 * version-conflict check.
 */
package com.lorlelin.raxa.obfuscation.model.dao;

import com.lorlelin.raxa.obfuscation.model.JobItem;

import java.util.List;

public interface JobItemDao
{
	JobItem findById( Integer id );

	void save(JobItem jobItem);

	void delete(JobItem jobItem);

	JobItem update(JobItem jobItem);

	List<JobItem> getAll();

    boolean versionConflict(JobItem jobItem);

	JobItem merge(JobItem jobItem);
}
