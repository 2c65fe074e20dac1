/*
 * Stores, loads and queries Event entities by handing each call to the generic JPA DAO, and adds
 * named queries for all, unread and newest events. saveCommit and update are marked
 * @Transactional, so each runs in a transaction.
 */
package com.lorlelin.raxa.common.model.event.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.event.Event;
import com.lorlelin.raxa.common.model.event.dao.EventDao;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = "eventDao")
public class EventDaoImpl extends GenericDaoImpl implements
		EventDao {

	@Override
	public void delete(Event entity) {
		super.delete(entity);
	}

	@Override
	public Event findById(Integer id) {
		return super.findById(Event.class, id);
	}

	@Override
	public List<Event> getAll() {
		return findByNamedQuery("getEvents");
	}

	@Override
	public void save(Event entity) {
		super.save(entity);
	}

	@Override
	@Transactional
	public void saveCommit(Event entity) {
		// save is called on this object from inside the transactional method, so the save runs
		// within saveCommit's transaction.
		save(entity);
	}

	@Override
	@Transactional
	public Event update(Event entity) {
		return super.update(entity);
	}

	@Override
	public boolean versionConflict(Event job) {
		return super.versionConflict(job);
	}
	
	public List<Event>getUnread(){
		// Returns only events whose read flag is still false.
		return findByNamedQuery("getUnreadEvents");
	}
	
	public List<Event>getRecent(){
		// JPQL has no LIMIT: the page of the 20 newest is asked of the query itself.
		return em.createNamedQuery("getRecentEvents").setMaxResults(20).getResultList();

	}

    

}
