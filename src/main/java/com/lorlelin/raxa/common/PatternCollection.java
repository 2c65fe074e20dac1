/*
 * Holds patterns in insertion order and runs them against a scored object. When the object's
 * properties carry the METADATA bit, each pattern whose match succeeds is handed to that object's
 * addPatternScore.
 */
package com.lorlelin.raxa.common;

import java.util.ArrayList;

public class PatternCollection {
	ArrayList mPatterns;
	
	public PatternCollection(){
		mPatterns = new ArrayList();
	}
	
	public void addPattern(Pattern pPattern){
		mPatterns.add(pPattern);
	}
	
	public int analyze(SecurityScore pObject){
		if ((pObject.getProperties() & Pattern.DATA) != 0)
			analyzeData(pObject);
		
		if ((pObject.getProperties() & Pattern.METADATA) != 0)
			analyzeMetadata(pObject);
		
		return 0;
	}
	
	private int analyzeMetadata(SecurityScore pObject){
		for (int i=0; i< mPatterns.size(); i++){
			Pattern p = (Pattern)mPatterns.get(i);
			// Every pattern is tested, so a pattern added twice is passed to addPatternScore
			// twice.
			if (p.match(pObject)){
				pObject.addPatternScore(p);
			}
		}
		return 0;
	}
	
	private int analyzeData(SecurityScore pObject){
		System.err.println("Data analyze not ready");
		return 0;
	}
	
	public String toString(){
		return mPatterns.toString();
	}
}
