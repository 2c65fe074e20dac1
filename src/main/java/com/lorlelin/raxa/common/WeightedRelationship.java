package com.lorlelin.raxa.common;

import java.io.Serializable;

/**
 * <b>WeightedRelationship class</b>
 * 
 * WeightedRelationship class represents a weighted relationship between two objects
 * (like between a pattern and a category or between two patterns).
 *
 */
public class WeightedRelationship implements Serializable {
	/**
	 * Pattern.connect stores the linked node as the left object and the pattern as the right.
	 * getScore returns the weight.
	 */
	int weight;
	Object left_object;
	Object right_object;
	
	/**
	 * Constructor for Relationship Object
	 * @param pLeft_Object
	 * @param pRight_Object
	 * @param pWeight
	 */
	public WeightedRelationship(Object pLeft_Object, Object pRight_Object ,int pWeight){
		weight		  = pWeight;
		left_object   = pLeft_Object;
		right_object  = pRight_Object;
	}
	
	/**
	 * Returns left object of relationship
	 * @return
	 */
	public Object getLeftObject(){return left_object;}
	
	/**
	 * Returns right object of relationship
	 * @return
	 */
	public Object getRightObject(){return right_object;}
	
	public int getScore(){return weight;}
	
	/**
	 * Equality ignores the weight, so the same two ends in the same order are equal. Both ends
	 * must be non-null. The & in hashCode combines both ends consistently with this rule.
	 */
	public boolean equals(Object pObj){
		if (left_object.equals(((WeightedRelationship)pObj).left_object)){
			if (right_object.equals(((WeightedRelationship)pObj).right_object)){
				return true;
			}
		}
		return false;
	}
	
	public int hashCode(){
		return left_object.hashCode() & right_object.hashCode();
	}
	
	public String toString(){
		return "Relationship: "+left_object.toString()+" - "+right_object.toString();
	}
}
