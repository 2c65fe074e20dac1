/*
 * Process exit codes: -1 for other errors and -2 for invalid XML.
 */
package com.lorlelin.raxa.common;

public class EngineConstants {
  public static final int OTHER_ERROR_EXIT_CODE = -1;
  public static final int INVALID_XML_EXIT_CODE = -2;
}
