/*
 * Pairs a category with the integer score computed for it.
 */
package com.lorlelin.raxa.common;

public class ScoreResult {
	public Category category;
	public int score;
	
	public ScoreResult(Category pCategory, int pScore){
		category = pCategory;
		score = pScore;
	}
}
