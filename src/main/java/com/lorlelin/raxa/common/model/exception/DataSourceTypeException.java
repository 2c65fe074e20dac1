package com.lorlelin.raxa.common.model.exception;

/**
 * Extends Error, so it is unchecked and passes through catch (Exception) blocks; only handlers for
 * Error or Throwable catch it.
 */
public class DataSourceTypeException extends Error{
   public DataSourceTypeException() {
    }

    /**
    * DataSourceTypeException
    * 
    * @param message java.lang.String
    * @param cause java.lang.Throwable
    */
    public DataSourceTypeException(String message, Throwable cause) {
            super(message, cause);
    }

    /**
     * DataSourceTypeException
     * 
     * @param message String
     */
    public DataSourceTypeException(String message) {
            super(message);
    }

    /**
    * DataSourceTypeException
    * 
    * @param cause java.lang.Throwable
    */
   public DataSourceTypeException(Throwable cause) {
           super(cause);
   }
}
