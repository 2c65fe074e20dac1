package com.lorlelin.raxa.common.model.exception;

/**
 * Wraps a failure to encrypt or decrypt an account password as an Error, which needs no throws clause.
 */
public class UserAccountException extends Error {
	private static final long serialVersionUID = 1L;

	public UserAccountException(Exception e) {
		super(e);
	}
}
