/*
 * An object that patterns scan, exposing its name, property bits and accumulated score.
 */
package com.lorlelin.raxa.common;

public interface SecurityScore {
	void scoreObjectSensitivity(PatternCollection pPatterns);
	String getMetadataName();
	long getProperties();
	void addPatternScore(Pattern pPattern);
	Score getScore();
}
