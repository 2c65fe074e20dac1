package com.lorlelin.raxa.discovery.model;

/**
 * Pairs a category with the score computed for it, as built by Score.getScoreResults().
 */
public class ScoreResult {
	private Category category;
	private int score;

	/**
	 * Leaves category null and score 0.
	 */
	public ScoreResult() {
	}

	public ScoreResult(final Category category, final int score) {
		this.category = category;
		this.score = score;
	}

	/**
	 * @return the category
	 */
	public Category getCategory() {
		return category;
	}

	/**
	 * @return the score
	 */
	public int getScore() {
		return score;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(final Category category) {
		this.category = category;
	}

	/**
	 * @param score
	 *            the score to set
	 */
	public void setScore(final int score) {
		this.score = score;
	}

}
