/*
 * Wraps a checked Exception in an Error so it can propagate undeclared through callers.
 */
package com.lorlelin.raxa.common.exception;

public class DataSourceException extends Error {
    private static final long serialVersionUID = -9014246650703577017L;

    public DataSourceException(Exception e) {
        super(e);
    }

}
