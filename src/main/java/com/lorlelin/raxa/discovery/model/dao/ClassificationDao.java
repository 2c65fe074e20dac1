/*
 * Declares save, update, delete, lookup by id and listing of all classifications.
 */
package com.lorlelin.raxa.discovery.model.dao;

import com.lorlelin.raxa.discovery.model.Classification;

import java.util.List;

public interface ClassificationDao{
	public void save(Classification classification);
	
	public Classification update(Classification classification);
	
	public void delete(Classification classification);
	
	public Classification findById(Integer id);
	
	public List<Classification> getAll();
	
}
