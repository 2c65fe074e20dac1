/*
 * Defines an unchecked Error subclass; its four constructors forward any message and cause
 * unchanged to Error, needing no throws clause.
 */
package com.lorlelin.raxa.common.exception;

public class MonitorDDLException extends Error {
	public MonitorDDLException() {
		super();
	}

	public MonitorDDLException(String message) {
		super(message);
	}

	public MonitorDDLException(Throwable cause) {
		super(cause);
	}

	public MonitorDDLException(String message, Throwable cause) {
		super(message, cause);
	}

}
