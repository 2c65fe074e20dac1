/*
 * Declares persistence operations for pattern collections, with lookups by id, by name and for a
 * default collection.
 */
package com.lorlelin.raxa.discovery.model.dao;

import com.lorlelin.raxa.discovery.model.PatternCollection;

import java.util.List;

public interface PatternCollectionDao{
	public void save(PatternCollection patternCollection);
	
	public PatternCollection update(PatternCollection patternCollection);
	
	public void delete(PatternCollection patternCollection);
	
	public PatternCollection findById(Integer id);
	
	public List<PatternCollection> getAll();
	
	public PatternCollection findByName(String name);

	public PatternCollection findDefault();
	
}
