/*
 * Implements GenericDao over one injected JPA EntityManager and gives subclasses helpers that run
 * named queries with named parameters. Most methods hand their call straight to the EntityManager.
 * executeUpdate empties the context before its bulk statement, updateList reconciles a stored
 * collection against an edited one, and versionConflict reloads a row to compare versions.
 */
package com.lorlelin.raxa.common.dao.jpa;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.util.Collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository("genericDao")
public class GenericDaoImpl implements GenericDao {

	/**
	 * Injected by the container; subclasses such as ScheduleDaoImpl reach the database only
	 * through this shared context.
	 */
	@PersistenceContext
	protected EntityManager em;

	public void clear() {
		em.clear();
	}

	public void delete(Object entity) {
		em.remove(entity);
	}

	public List executeQuery(String queryString, Map<String, ?> params) {
		Query queryObject = em.createQuery(queryString);

		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				queryObject.setParameter(entry.getKey(), entry.getValue());
			}
		}

		return queryObject.getResultList();
	}

	/**
	 * Execute a bulk update operation
	 */
	public int executeUpdate(String queryString, Map<String, Object> params) {
		// Pending changes are written and the context emptied first, because a bulk update goes
		// straight to the database and would leave loaded entities stale. Unlike executeQuery,
		// params is iterated without a null check, so callers pass a map, possibly empty.
		flushAndClear();

		Query queryObject = em.createQuery(queryString);

		for (Map.Entry<String, Object> entry : params.entrySet()) {
			queryObject.setParameter(entry.getKey(), entry.getValue());
		}

		return queryObject.executeUpdate();
	}

	public <T> T findById(Class<T> entityClass ,Integer id)
			throws DataAccessException {	
		return em.find(entityClass, id);
	}

	protected List findByNamedParams(String queryString, Map params) {
		return executeQuery(queryString, params);
	}

	protected List findByNamedQuery(String queryName) {
		return findByNamedQueryAndNamedParams(queryName, null);
	}

	protected List findByNamedQueryAndNamedParams(String queryName,
			Map<String, ?> params) {
		Query queryObject = em.createNamedQuery(queryName);

		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				queryObject.setParameter(entry.getKey(), entry.getValue());
			}
		}

		return queryObject.getResultList();
	}

	public void flush() {
		em.flush();
	}

	public void flushAndClear() {
		flush();
		clear();
	}

	public <T> T merge(T entity) {
		return em.merge(entity);
	}

	public <T> T refresh(T entity) {
		em.refresh(entity);
		return entity;
	}

	public void save(Object entity) {
		em.persist(entity);
	}

	public <T> T update(T entity) {
		return em.merge(entity);
	}

	/**
	 * Entities in coreList but not in changedList are merged before deletion, since remove takes a
	 * managed instance. coreList is then rebuilt in changedList order, persisting entries with a
	 * null id and holding the merged copy of the others.
	 */
	public void updateList(Collection<Storable> coreList,
			Collection<Storable> changedList) {
		Collection<Storable> prevFilters = new ArrayList<Storable>(coreList);

		Collection<Storable> delList = Collections.minus(prevFilters, changedList);

		for (Storable delFilter : delList) {
			this.delete(this.merge(delFilter));
		}

		coreList.clear();
		for (Storable saveFilter : changedList) {
			if (saveFilter.getId() == null) {
				this.save(saveFilter);
			} else {
				saveFilter = this.merge(saveFilter);
				this.update(saveFilter);
			}
			coreList.add(saveFilter);
		}
	}

	/**
	 * True when the stored row is gone or its version differs from the item's, e.g. item version 3
	 * against stored version 4.
	 */
	public boolean versionConflict(Storable item) {
		Storable o = findById(item.getClass(), item.getId());
		return o == null || o.getVersion()!=item.getVersion();
	}

}
