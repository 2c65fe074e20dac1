package com.lorlelin.raxa.common.util;

import java.io.Serializable;

/**
 * A counter that steps by its increment through [min, max) and wraps back to min.
 */
public class CycleInt implements Serializable {
	private static final long serialVersionUID = 1L;

	protected int val;
	protected int minVal;
	protected int maxVal;
	protected int increment;

	public CycleInt(int pInitial, int pMin, int pMax, int pIncrement) {
		val = pInitial;
		minVal = pMin;
		maxVal = pMax;
		increment = pIncrement;
	}

	/** Moves on and returns the new value. */
	public int next() {
		return subNext();
	}

	protected int subNext() {
		val += increment;
		if (val >= maxVal)
			val = minVal + (val - maxVal) % (maxVal - minVal);
		return val;
	}
}
