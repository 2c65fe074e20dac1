/*
 * Checked exception built from a message, a cause or both, each passed straight to Exception.
 */
package com.lorlelin.raxa.common;

public class KOSPException extends Exception {
  private static final long serialVersionUID = -3598555247626055899L;

  public KOSPException(String pMessage,Throwable pCause) {
    super(pMessage,pCause);
  }
  public KOSPException(String pMessage) {
    super(pMessage);
  }
  public KOSPException(Throwable pCause) {
    super(pCause);
  }
}
