package com.lorlelin.raxa.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;

/**
 * <b>Pattern </b>
 * 
 * Abstract class to hold different kinds of security patterns.<br>
 * Used by different-type implementations like Metadata- or Data-based Patterns 
 * @see MetadataPattern
 * @see DataPattern
 *
 */
public abstract class Pattern extends MetadataItem implements Serializable, RelationshipNode{
	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 3906091131061350453L;

	/**
	 * Single-bit flags that are combined with | into the scan mask and into
	 * SecurityScore.getProperties(). For example, METADATA | DATA is 16 + 32 = 48.
	 */
	public static long UNSUPPORTED_TYPE = (1 << 0);
	public static long NUMERIC 			= (1 << 1);
	public static long STRING			= (1 << 2);
	public static long TIMESTAMP		= (1 << 3);
	public static long METADATA			= (1 << 4);
	public static long DATA				= (1 << 5);
	
	public static int  LOW_SCORE	= 50;
	public static int  MEDIUM_SCORE = 75;
	public static int  HIGH_SCORE	= 100;
	
	/**
	 * Pattern name, description, search pattern and properties
	 */
	String mName;
	String mDescription;
	String mPattern;
	long   mItemsToScan;
	
	/**
	 * List of Patterns and Categories associated with this pattern
	 */
	private RelationshipList mAssociatedPatterns;
	private RelationshipList mAssociatedCategories;
	
	/**
	 * Internal pattern to hold compiled pattern 
	 */
	java.util.regex.Pattern mRegExPattern = null;
	
	/**
	 * Pattern constructor
	 * @param pName
	 * @param pDescription
	 * @param pPattern
	 * @param pItemsToScan
	 */
	public Pattern(String pName, String pDescription, String pPattern, long pItemsToScan){
		mName 			= pName;
		mDescription	= pDescription;
		mPattern		= pPattern;
		mItemsToScan	= pItemsToScan;
	}
	
	/**
	 * Returns preamble object (not used)
	 */
	public Object getPreAmbleObject() {
		return MetadataItem.DEFAULT_PREAMBLE;
	}

	public void setPreAmbleObject(Object pPreAmbleObject) {
	}
	
	public int getCountOfAssociatedCategories(){
		if (mAssociatedCategories == null) return 0;
		else return mAssociatedCategories.size();
	}
	
	public Category getCategory(int index){
		if (mAssociatedCategories == null) return null;
		else return (Category)mAssociatedCategories.get(index).getLeftObject();
	}
	
	public int getTypeOfObject() {
		return 2;
	}
	
	/**
	 * Method for checking Security Objects for match with the pattern
	 * @param pObject
	 * @return
	 */
	public boolean match(SecurityScore pObject){
		// The regex is compiled on the first match and then reused, so a later change to mPattern
		// has no effect on matching.
		if (mRegExPattern == null)
			mRegExPattern = java.util.regex.Pattern.compile(mPattern);
		
		// The object is rejected unless it carries a DATA or METADATA bit that this pattern is
		// also set to scan. With a mask of METADATA (16) and object properties of DATA (32), the
		// result is false.
		if ((! hasProperty(mItemsToScan & Pattern.DATA,pObject.getProperties())) &&
			(! hasProperty(mItemsToScan & Pattern.METADATA,pObject.getProperties())))
			return false;
		Matcher match = null;
		if (hasProperty(Pattern.DATA,pObject.getProperties())){
			//TODO: Implement this
			System.err.println("Data match not ready");
			
		}
		
		// Which kind of match runs is chosen from the object's properties, not from mItemsToScan.
		// The metadata name must match the whole regex, because matches() rejects partial hits.
		if (hasProperty(Pattern.METADATA,pObject.getProperties())){
			match = mRegExPattern.matcher(pObject.getMetadataName());
		}
		
		// If the object has no METADATA bit, no matcher is created and the result is false.
		return match != null && match.matches();
	}
	
	/**
	 * Checks if any bit of pMyProperty is set in pProperty
	 * @param pMyProperty
	 * @param pProperty
	 * @return
	 */
	static boolean hasProperty(long pMyProperty, long pProperty){
		// Any shared bit counts as a hit. A zero mask always gives false.
		if ((pMyProperty & pProperty) == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns which patterns have relations with this pattern
	 * @param pPatterns
	 * @return
	 */
	public HashSet getAssociatedPatterns(ArrayList pPatterns){
		// Returns an empty set, never null, when nothing is associated. This pattern is skipped
		// even if it appears in pPatterns.
		HashSet res = new HashSet();
		if (mAssociatedPatterns != null)
			for (int i=0; i < pPatterns.size(); i++){
				Pattern other = (Pattern)pPatterns.get(i);
				if (other == this) continue;
				WeightedRelationship tmp = mAssociatedPatterns.get(other);
				if (tmp != null) res.add(tmp);
			}
		return res;
	}
	
	/**
	 * Method for adding new associated items
	 * @param pNode
	 * @param pWeight
	 * @throws Exception
	 */
	public void connect(RelationshipNode pNode, int pWeight) throws Exception{
		// Categories are kept in an ordered list that getCategory reads by index. Patterns are
		// kept in a keyed map, so connecting an equal pattern again replaces its entry. Other node
		// types are ignored. Both lists are created on first use.
		if (pNode instanceof Category){
			if (mAssociatedCategories == null) 
				mAssociatedCategories = new RelationshipList(RelationshipList.ARRAY);
			mAssociatedCategories.add(new WeightedRelationship(pNode, this, pWeight));
		}
		else if ((pNode instanceof DataPattern) 
				|| (pNode instanceof MetadataPattern)){
			if (mAssociatedPatterns == null) mAssociatedPatterns = new RelationshipList(RelationshipList.INDEXED);
			mAssociatedPatterns.put(pNode, new WeightedRelationship(pNode, this, pWeight));
		}	
	}
	
	/**
	 * Equality and hash use only the name and regex text, so both must be non-null. Description
	 * and scan mask are ignored.
	 */
	public boolean equals(Object pObj){
		return mName.equals(((Pattern)pObj).mName) &
			   mPattern.equals(((Pattern)pObj).mPattern);
	}
	
	public int hashCode(){
		return mName.hashCode() ^ mPattern.hashCode();
	}
	

	
	public String toString(){
		return "Name: "+mName+", Pattern: "+mPattern;
	}	
}
