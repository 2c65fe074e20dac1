/*
 * Defines an Error subclass that only wraps a cause, so it propagates without any throws clause.
 */
package com.lorlelin.raxa.common.exception;

public class DataObjectException extends Error {

    private static final long serialVersionUID = 5499367555487257041L;

    public DataObjectException(Throwable e) {
        super(e);
    }

}
