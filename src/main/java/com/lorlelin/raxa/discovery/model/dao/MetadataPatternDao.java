/*
 * Declares persistence operations for metadata patterns on top of GenericDao, including lookups by
 * pattern collection.
 */
package com.lorlelin.raxa.discovery.model.dao;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.discovery.model.MetadataPattern;
import com.lorlelin.raxa.discovery.model.PatternCollection;

import java.util.List;

public interface MetadataPatternDao extends GenericDao{
	public void save(MetadataPattern metadataPattern);
	
	public MetadataPattern update(MetadataPattern metadataPattern);
	
	public void delete(MetadataPattern metadataPattern);
	
	public MetadataPattern findById(Integer id);
	
	public List<MetadataPattern> findByPatternCollection(PatternCollection patternCollection);
	
	public List<MetadataPattern> getAll();

	public void refresh(MetadataPattern mp);

	/**
	 * Like refresh, this is keyed on a pattern object rather than an id, and it returns a list of
	 * metadata patterns.
	 */
	public List<MetadataPattern> getAssociatedPatterns(MetadataPattern mp);
	
}
