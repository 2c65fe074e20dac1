/*
 * Declares save, update and delete for Repository, with lookups by id, by name or of all
 * repositories.
 */
package com.lorlelin.raxa.common.model.schema.dao;

import com.lorlelin.raxa.common.model.schema.Repository;

import java.util.List;

public interface RepositoryDao {
	void save(Repository repo);

	Repository update(Repository repo);

	void delete(Repository repo);

	Repository findById(Integer repoid);

	List<Repository> getAll();

    Repository getByName( String name );

}
