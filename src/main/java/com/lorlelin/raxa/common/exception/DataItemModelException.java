/*
 * Defines an unchecked Error subclass, so throwers need no throws clause; each of its four
 * constructors passes message and cause straight to Error.
 */
package com.lorlelin.raxa.common.exception;

public class DataItemModelException extends Error {
    public DataItemModelException() {
        super();
    }

    public DataItemModelException(String message) {
        super(message);
    }

    public DataItemModelException(Throwable cause) {
        super(cause);
    }

    public DataItemModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
