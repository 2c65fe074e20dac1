/*
 * An Error that wraps a checked Exception so it propagates undeclared.
 */
package com.lorlelin.raxa.common.model.exception;

public class TaskException extends Error {
	private static final long serialVersionUID = 6575960971515731775L;

	public TaskException(Exception e) {
		super(e);
	}

}
