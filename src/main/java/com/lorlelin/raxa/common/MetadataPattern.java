/*
 * Pattern that searches names using alternatives separated by bars and can hold the DataPattern
 * for the same item.
 */
package com.lorlelin.raxa.common;

public class MetadataPattern extends Pattern {
  /**
   * Null when there is no data-side pattern, as for the three name patterns.
   */
  DataPattern mAssociatedDataPattern;
  private static final long serialVersionUID = 3617292341791177013L;

  public MetadataPattern(String pName, String pDescription, String pattern,
      long pItemsToScan, DataPattern pAssociatedDataPattern) {
    super(pName, pDescription, pattern, pItemsToScan);
    mAssociatedDataPattern = pAssociatedDataPattern;
  }

}
