/*
 * Defines an Error subclass, so it needs no throws clause or catch; each of its four constructors
 * passes message and cause through to Error unchanged.
 */
package com.lorlelin.raxa.common.exception;

public class MainFieldModelException extends Error {
    public MainFieldModelException() {
        super();
    }

    public MainFieldModelException(String message) {
        super(message);
    }

    public MainFieldModelException(Throwable cause) {
        super(cause);
    }

    public MainFieldModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
