/*
 * An object with a metadata name and a Score, scored for sensitivity against a pattern collection.
 */
package com.lorlelin.raxa.discovery.model;

public interface SecurityScore {
    public abstract CharSequence getMetadataName();

    public abstract Score getScore();

    public abstract void scoreObjectSensitivity(PatternCollection patternCollection);
}
