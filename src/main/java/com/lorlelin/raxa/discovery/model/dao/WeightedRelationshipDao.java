/*
 * Declares persistence operations for weighted relationships of either kind. It has typed lookups
 * by id for category and pattern relationships, a lookup of pattern relationships by pattern, and
 * a flush call.
 */
package com.lorlelin.raxa.discovery.model.dao;

import com.lorlelin.raxa.discovery.model.CategoryWeightedRelationship;
import com.lorlelin.raxa.discovery.model.Pattern;
import com.lorlelin.raxa.discovery.model.PatternWeightedRelationship;
import com.lorlelin.raxa.discovery.model.WeightedRelationship;

import java.util.List;

public interface WeightedRelationshipDao {
	
	public void save(WeightedRelationship weightedRelationship);
	
	public WeightedRelationship update(WeightedRelationship weightedRelationship);
	
	public void delete(WeightedRelationship weightedRelationship);
	
	public CategoryWeightedRelationship findCategoryWeightedRelationshipById(Integer id);
	
	public PatternWeightedRelationship findPatternWeightedRelationshipById(Integer id);
	
	/**
	 * Unlike delete, this reports its outcome as a boolean, though it still takes the relationship
	 * object rather than an id.
	 */
	public boolean deleteById(WeightedRelationship patternWeightedRelationship);
	
	public void flush();
	
	public List<PatternWeightedRelationship> findPatternWeightedRelationshipsByPattern(Pattern p);

}
