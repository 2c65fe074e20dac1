package com.lorlelin.raxa.obfuscation.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.obfuscation.model.JobItem;
import com.lorlelin.raxa.obfuscation.model.dao.JobItemDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * This class implements an interface to store and retrieve {@link JobItem} objects into the database. 
 * JPA API is used for this implementation.
 * 
 * 
 */
@Repository("jobItemDao")
public class JobItemDaoImpl extends GenericDaoImpl implements JobItemDao {

	public interface JobDao {

	}


	@Override
	public void delete(JobItem obj) {
		super.delete(obj);

	}

	@Override
	public JobItem findById(Integer id) {
		return super.findById(JobItem.class, id);
	}

	@Override
	public List<JobItem> getAll() {
		// The cast is unchecked; the element type depends on getJobItems selecting JobItem rows.
		return (List<JobItem>) findByNamedQuery("getJobItems");
	}

	@Override
	public void save(JobItem obj) {
		super.save(obj);
	}

	@Override
	public JobItem update(JobItem obj) {
		return super.update(obj);
	}

	@Override
	public boolean versionConflict(JobItem obj) {

		return super.versionConflict(obj);

	}

	/**
	 * Unlike most DAOs in this package, merge here calls the generic merge rather than update.
	 */
	@Override
	public JobItem merge(JobItem item) {
		return super.merge(item);
	}



}
