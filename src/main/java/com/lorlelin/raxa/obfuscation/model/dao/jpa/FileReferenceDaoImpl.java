/*
 * Data access for FileReference entities, built on GenericDaoImpl: each method passes the entity
 * or id to an inherited persistence helper, and lookups run named queries. The *Commit variants
 * repeat their plain counterparts inside a REQUIRES_NEW transaction, so a save, update or delete
 * becomes durable apart from any transaction the caller is already in.
 */
package com.lorlelin.raxa.obfuscation.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.obfuscation.model.FileReference;
import com.lorlelin.raxa.obfuscation.model.dao.FileReferenceDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class implements FileReferenceDao interface
 * 
 * @see FileReferenceDao
 * 
 */
@Repository("fileReferenceDao")
public class FileReferenceDaoImpl extends GenericDaoImpl implements
		FileReferenceDao {


	/**
	 * Routed through the inherited update, so merge and update behave the same here.
	 */
	@Override
	public FileReference merge(FileReference entity) {
		return super.update(entity);
	}

	@Override
	public void delete(FileReference entity) {
		super.delete(entity);

	}

	/**
	 * delete and then commit. This is for immediately reflecting delete
	 * operation
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void deleteCommit(FileReference entity) {
		super.delete(entity);

	}

	@Override
	public FileReference findById(Integer id) {
		return super.findById(FileReference.class, id);
	}

	@Override
	public List<FileReference> getAll() {
		// Unchecked cast: the element type depends on what the getFiles named query selects.
		return (List<FileReference>) findByNamedQuery("getFiles");
	}

	@Override

	public List<FileReference> getFilesByType(FileReference.FileType type) {
		// The key "type" must match the named parameter in the getFilesByType query, or the query
		// cannot bind it.
		Map<String, FileReference.FileType> map = new HashMap<String, FileReference.FileType>();
		map.put("type", type);
		return findByNamedQueryAndNamedParams("getFilesByType", map);

	}

	@Override
	public void save(FileReference entity) {
		super.save(entity);
	}

	/**
	 * REQUIRES_NEW takes effect only when the call goes through the Spring proxy; a call from
	 * inside this class runs in the caller's transaction.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void saveCommit(FileReference entity) {
		super.save(entity);
	}

	@Override
	public FileReference update(FileReference entity) {
		return super.update(entity);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public FileReference updateCommit(FileReference entity) {
		return super.update(entity);
	}

	/**
	 * Compares version in table with the version loaded by the object, to
	 * verify any version conflict (Optimistic Locking)
	 * 
	 * @param file
	 *            , file to be inserted/updated.
	 */
	@Override
	public boolean versionConflict(FileReference file) {

		return super.versionConflict(file);

	}

}
