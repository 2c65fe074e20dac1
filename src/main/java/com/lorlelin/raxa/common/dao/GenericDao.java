package com.lorlelin.raxa.common.dao;

import com.lorlelin.raxa.common.model.Storable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Persistence operations shared by the repositories. Entities are passed as plain objects, and the
 * caller's type parameter decides the return type.
 */
public interface GenericDao {
	/**
	 * Makes a new instance persistent. updateList uses this only for instances whose id is still
	 * null.
	 */
	public void save(final Object entity);

	/**
	 * Update an existing savable instance in the database.
	 * 
	 * @param entity
	 *            the entity to update
	 * @return the persistent instance
	 */

	public <T> T update(final T entity);

	/**
	 * Delete the given instance.
	 * 
	 * @param entity
	 *            the instance to delete
	 */
	public void delete(final Object entity);

	/**
	 * Retrieves a savable instance of the specified class by its unique identifier. If
	 * the savable can't be found, <code>null</code> is returned.
	 * 
	 * @param <T>
	 *            the class of the savable to retrieve
	 * @param clazz
	 *            the Class of the entity to retrieve
	 * @param id
	 *            the unique identifier of the savable to retrieve.
	 * @return the retrieved savable, or <code>null</code> if the savable can't be
	 *         found.
	 */
	public <T> T findById(Class<T> clazz, final Integer id);

	/**
	 * Execute the specified query, using named parameters.
	 * 
	 * @param queryString
	 *            The query to execute
	 * @param params
	 *            the query parameters, keyed by parameter name; may be
	 *            <code>null</code>
	 * @return the list of results
	 */
	@SuppressWarnings("unchecked")
	public List executeQuery(String queryString, Map<String, ?> params);

	/**
	 * Ensures that unsaved data is available on subsequent flushes or database queries.
	 */
	public void flush();

	/**
	 * Flushes unsaved data and clears the underlying Session.
	 */
	public void flushAndClear();

	/**
	 * Reloads data from the database to the current Session.
	 * 
	 * @param instance
	 */
	public <T> T refresh(T instance);

	/**
	 * Merges changes to an instance into the session
	 * 
	 * @param instance
	 */
	public <T> T merge(T instance);

	/**
	 * For use with collections of entities: removes deleted entities from the collection,
	 * adds new entities to the collection, and merges updated entities.
	 */
	public void updateList(Collection<Storable> coreList,
			Collection<Storable> changedList);

	/**
	 * Clear the persistence context.
	 */
	public void clear();

	/**
	 * Execute a bulk update operation.
	 * 
	 * @param queryString
	 * @param params
	 * @return the number of entities updated or deleted
	 */
	public int executeUpdate(String queryString, Map<String, Object> params);

	/**
	 * True when the stored copy's optimistic-locking version differs from the version on the given
	 * instance.
	 */
	public boolean versionConflict(Storable storable);

}
