/*
 * Defines an Error built from a message, optionally with a cause; no constructor takes a cause
 * alone.
 */
package com.lorlelin.raxa.common.exception;

public class PatternCollectionException extends Error {
	private static final long serialVersionUID = 1L;

	public PatternCollectionException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public PatternCollectionException(String string) {
		super(string);
	}

}
