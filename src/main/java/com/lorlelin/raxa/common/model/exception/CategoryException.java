package com.lorlelin.raxa.common.model.exception;

/**
 * Thrown as an Error, which needs no throws clause, for a pattern a category does not know.
 */
public class CategoryException extends Error {
	private static final long serialVersionUID = 1L;

	public CategoryException(String message) {
		super(message);
	}
}
