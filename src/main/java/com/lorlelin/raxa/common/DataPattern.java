/*
 * Pattern subtype that adds no state, passing name, description, expression and item flags to
 * Pattern; MetadataPattern can hold one as its data-side partner.
 */
package com.lorlelin.raxa.common;

public class DataPattern extends Pattern {
  private static final long serialVersionUID = 3617851963111387446L;

  public DataPattern(String pName, String pDescription, String pattern,
      long pItemsToScan) {
    super(pName, pDescription, pattern, pItemsToScan);
  }
}
