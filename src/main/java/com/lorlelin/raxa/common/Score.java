/*
 * Groups matched patterns by category and turns each group into a per-category score.
 * addPatternScore and addScore append patterns to per-category lists and clear the cached results.
 * getScoreResults rebuilds the array by asking each category to score its list, and toString
 * prints that array.
 */
package com.lorlelin.raxa.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Score {
	HashMap mScoreCategory;
	ScoreResult[] mCachedScoreResult;
	
	public Score(){
		mScoreCategory = new HashMap();
		mCachedScoreResult = null;	
	}
	
	public void addPatternScore(Pattern pPattern){
		System.err.println("Adding scores by category");
		for (int i=0; i< pPattern.getCountOfAssociatedCategories(); i++){
			Category c = pPattern.getCategory(i);
			// A pattern with several categories is added to each of their lists; a pattern with no
			// categories adds nothing.
			ArrayList x = (ArrayList)mScoreCategory.get(c);
			if (x == null){
				x = new ArrayList();
				mScoreCategory.put(c, x);
			}
			x.add(pPattern);
		}
		mCachedScoreResult = null;
	}
	
	/**
	 * Merges by copying every stored entry into the matching category here, so a pattern listed
	 * under 2 categories in pScore gains one copy in each of those categories.
	 */
	public void addScore(Score pScore){
		Iterator i = pScore.mScoreCategory.entrySet().iterator();
		while (i.hasNext()){
			Map.Entry e = (Map.Entry)i.next();
			ArrayList patterns = (ArrayList)e.getValue();
			ArrayList target = (ArrayList)mScoreCategory.get(e.getKey());
			if (target == null){
				target = new ArrayList();
				mScoreCategory.put(e.getKey(), target);
			}
			for (int x=0; x < patterns.size(); x++){
				Pattern p = (Pattern)patterns.get(x);
				// Duplicates are kept, so merging the same score twice doubles its entries.
				target.add(p);
			}
		}
		mCachedScoreResult = null;
	}
	
	public ScoreResult[] getScoreResults(){
		// The cache is rebuilt on every call, and an empty map yields null rather than an empty
		// array.
		mCachedScoreResult = null;
		if (mScoreCategory.size() == 0) return null;

		mCachedScoreResult = new ScoreResult[mScoreCategory.size()]; 
		
		int pos = 0;
		
		Iterator i = mScoreCategory.entrySet().iterator();
		while (i.hasNext()){
			Map.Entry e = (Map.Entry)i.next();
			ArrayList patterns = (ArrayList)e.getValue();
			Category c = (Category)e.getKey();
			// Result order follows HashMap iteration, not the order in which categories were
			// added.
			int score = c.getScoreForCategory(patterns);
			mCachedScoreResult[pos++] = new ScoreResult(c,score);
		}
		
		return mCachedScoreResult;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		if (mCachedScoreResult == null) getScoreResults();
		// No categories gives "0".
		if (mCachedScoreResult == null) return "0";
		
		for (int i=0; i< mCachedScoreResult.length; i++)
			sb.append("\t"+mCachedScoreResult[i].category+":"+mCachedScoreResult[i].score);
		
		return sb.toString();
	}
}
