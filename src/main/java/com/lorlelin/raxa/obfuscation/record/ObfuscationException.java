package com.lorlelin.raxa.obfuscation.record;

/**
 * A configuration or processing failure of the value-obfuscation library.
 */
public class ObfuscationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObfuscationException(String message) {
		super(message);
	}
}
