/*
 * Stores weighted relationships in one of two backings chosen at construction. INDEXED uses a map
 * keyed by node, filled by put and read by get(node). ARRAY uses a list, filled by add and read by
 * get(index). Only the chosen backing is created, so callers must use the methods that match the
 * type.
 */
package com.lorlelin.raxa.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <b>RelationshipList</b><br>
 * Class which holds WeightedRelationships. 
 * Class can use different lists for internal storage.<br>
 * Currently ArrayList and HashMap are supported
 * @see java.util.ArrayList
 * @see WeightedRelationship
 */
public class RelationshipList implements Serializable {
	HashMap indexedCollection;
	ArrayList arrayCollection;
	
	public static final int INDEXED = 0;
	public static final int ARRAY   = 1;
	
	int type;
	
	public RelationshipList(int pType) throws Exception{
		switch (pType){
		case RelationshipList.INDEXED:
			indexedCollection = new HashMap();
			break;
		case RelationshipList.ARRAY:
			arrayCollection = new ArrayList();
			break;
		default:
			throw new Exception("Unknown list type");
		}
		// size() switches on type, and an unknown type has already thrown before reaching this
		// line.
		type=pType;
	}
	
	public void add(WeightedRelationship pNode){
		arrayCollection.add(pNode);
	}
	
	public void put(RelationshipNode pKey, WeightedRelationship pNode){
		indexedCollection.put(pKey, pNode);
	}
	
	public WeightedRelationship get(int pIndex){
		return (WeightedRelationship)arrayCollection.get(pIndex);
	}
	
	public WeightedRelationship get(RelationshipNode pKey){
		return (WeightedRelationship)indexedCollection.get(pKey);
	}
	
	public int size(){
		switch (type){
		case RelationshipList.INDEXED:
			return indexedCollection.size();
		case RelationshipList.ARRAY:
			return arrayCollection.size();
		default:
			return 0;
		}
	}
}
