package com.lorlelin.raxa.common.util;

/**
 * Supplies a substitute name for an input value.
 */
public interface ValueGenerator {
	// the hash code selects which associated value is returned
	public String getAssociatedName(int pHashCode,String pInputValue);
}
