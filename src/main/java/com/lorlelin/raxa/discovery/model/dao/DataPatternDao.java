/*
 * Declares persistence operations for data patterns, including a lookup of the patterns that
 * belong to a given pattern collection.
 */
package com.lorlelin.raxa.discovery.model.dao;

import com.lorlelin.raxa.discovery.model.DataPattern;
import com.lorlelin.raxa.discovery.model.PatternCollection;

import java.util.List;

public interface DataPatternDao{
	public void save(DataPattern dataPattern);
	
	public DataPattern update(DataPattern dataPattern);
	
	public void delete(DataPattern dataPattern);
	
	public DataPattern findById(Integer id);
	
	public List<DataPattern> findByPatternCollection(PatternCollection patternCollection);
	
	public List<DataPattern> getAll();
	
}
