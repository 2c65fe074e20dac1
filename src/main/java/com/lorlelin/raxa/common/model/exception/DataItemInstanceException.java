package com.lorlelin.raxa.common.model.exception;

/**
 * Extends Error, so it is unchecked and passes through catch (Exception) blocks; only handlers for
 * Error or Throwable catch it.
 */
public class DataItemInstanceException extends Error {
	public DataItemInstanceException() {
    }

    /**
    * DataItemInstanceException
    * 
    * @param message java.lang.String
    * @param cause java.lang.Throwable
    */
    public DataItemInstanceException(String message, Throwable cause) {
            super(message, cause);
    }

    /**
     * DataItemInstanceException
     * 
     * @param message String
     */
    public DataItemInstanceException(String message) {
            super(message);
    }

    /**
    * DataItemInstanceException
    * 
    * @param cause java.lang.Throwable
    */
   public DataItemInstanceException(Throwable cause) {
           super(cause);
   }
}
