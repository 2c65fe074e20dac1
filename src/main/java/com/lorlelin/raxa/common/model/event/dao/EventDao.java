/*
 * Declares the storage operations for Event: saving with or without commit, update, delete, lookup
 * by id, listing all, unread or recent events, and a version-conflict check.
 */
package com.lorlelin.raxa.common.model.event.dao;

import com.lorlelin.raxa.common.model.event.Event;

import java.util.List;

/**
 * A DAO interface for standard data access operations on Events
 * 
 */
public interface EventDao  {

  void saveCommit(Event entity);
  
  public void delete(Event entity);

  public Event findById(Integer id);

  public List<Event> getAll();
  
  public List<Event> getUnread();
  
  public List<Event> getRecent();

  public void save(Event entity);

  public Event update(Event entity);

  public boolean versionConflict(Event job);

  

}
