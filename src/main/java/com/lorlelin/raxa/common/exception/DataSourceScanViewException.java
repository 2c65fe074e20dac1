/*
 * Defines an unchecked Error subclass whose four constructors forward any message and cause
 * unchanged to Error, so no throws clause is needed.
 */
package com.lorlelin.raxa.common.exception;

public class DataSourceScanViewException extends Error {
	public DataSourceScanViewException() {
		super();
	}

	public DataSourceScanViewException(String message) {
		super(message);
	}

	public DataSourceScanViewException(Throwable cause) {
		super(cause);
	}

	public DataSourceScanViewException(String message, Throwable cause) {
		super(message, cause);
	}
}
