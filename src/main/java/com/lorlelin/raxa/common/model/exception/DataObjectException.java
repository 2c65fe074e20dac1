/*
 * An unchecked Error that only wraps a cause, so callers need no throws clause.
 */
package com.lorlelin.raxa.common.model.exception;

public class DataObjectException extends Error{

    public DataObjectException(Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 5499367555487257041L;

}
