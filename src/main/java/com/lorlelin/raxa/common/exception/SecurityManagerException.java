/*
 * Defines an Error subclass, so it needs no throws clause; each of its four constructors hands any
 * message and cause to Error unchanged.
 */
package com.lorlelin.raxa.common.exception;

public class SecurityManagerException extends Error {
    public SecurityManagerException() {
        super();
    }

    public SecurityManagerException(String message) {
        super(message);
    }

    public SecurityManagerException(Throwable cause) {
        super(cause);
    }

    public SecurityManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
