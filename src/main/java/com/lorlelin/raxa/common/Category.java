/*
 * Named category node holding weighted links to patterns. connect records a link on both sides,
 * and scoring sums the weights of the given patterns' direct links plus their distinct associated
 * relationships. Equality and hashing use the name alone.
 */
package com.lorlelin.raxa.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class Category implements Serializable, RelationshipNode {
  String mCategory;
  /**
   * Created on the first connect, so a lookup before any connect throws a NullPointerException.
   */
  RelationshipList mAssociatedPatterns;
  
  public Category(String pCategory) {
    mCategory = pCategory;
  }
  
  @Override
  public boolean equals(Object pObj) {
    return pObj instanceof Category && mCategory.equals(((Category)pObj).mCategory);
  }
  
  /**
   * Example: direct weights 2 and 3 plus one shared associated relationship of weight 1 give 6,
   * because the HashSet counts that relationship once.
   */
  public int getScoreForCategory(ArrayList pPatterns) {
    int score = 0;
    HashSet associatedPatterns = new HashSet();
    
    for (int i = 0; i < pPatterns.size(); i++) {
      // direct connections
      Pattern p = (Pattern)pPatterns.get(i);
      score += this.getScoreOfCategoryInPattern(p);
      // associated connections
      associatedPatterns.addAll(p.getAssociatedPatterns(pPatterns));
    }
    
    for (Iterator i = associatedPatterns.iterator(); i.hasNext();) {
      WeightedRelationship c = (WeightedRelationship)i.next();
      score += c.weight;
      // Each associated relationship and its weight are traced to standard error as they are
      // added.
      System.err.println(new StringBuilder("\t").append(c)
        .append(":").append(c.weight).toString());
    }
    
    return score;
  }
  
  public int getScoreOfCategoryInPattern(Pattern pPattern) {
    return mAssociatedPatterns.get(pPattern).weight;
  }  
  
  @Override
  public int hashCode() {
    return mCategory.hashCode();
  }
  
  @Override
  public String toString() {
    return mCategory.toString();
  }
  
  public void connect(RelationshipNode pNode,int pWeight) throws Exception {
    if (mAssociatedPatterns == null) {
      mAssociatedPatterns = new RelationshipList(0);
    }
    mAssociatedPatterns.put(pNode,
      new WeightedRelationship(this,pNode,pWeight));
    pNode.connect(this,pWeight);
  }
}
