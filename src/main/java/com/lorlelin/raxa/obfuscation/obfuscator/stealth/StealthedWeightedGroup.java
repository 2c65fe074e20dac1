/*
 * Replaces each space-separated word of a string and returns the result with the original's
 * capitalization. Single characters become a random digit or uppercase letter, while longer words
 * go to a WeightedValueGenerator built from the two configured seed files. The output is capped at
 * the configured maximum length.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import com.lorlelin.raxa.common.util.StringUtil;
import com.lorlelin.raxa.common.util.WeightedValueGenerator;
import com.lorlelin.raxa.common.util.XMLHelper;

import java.util.Random;

import org.w3c.dom.Element;

/**
 * Creates a generic Name, the class must be string
 */
public final class StealthedWeightedGroup extends StealthDataProvider {

  private static final long serialVersionUID = 8456300429387343930L;

  int pos = 0;
  boolean enablePersistance;

  private WeightedValueGenerator mSoundexMap;

  public StealthedWeightedGroup(String pID, Element pXMLConfig, boolean pReset, String[] pDBConnection) throws Exception {

    super(pID, pXMLConfig, pReset, pDBConnection);

    if (getReturnedClass() != String.class) throw new Exception("CLASS attribute must be java.lang.String");

    enablePersistance = enablePersistance();

    String seedFile = XMLHelper.getAttributeAsString(pXMLConfig.getAttributes(), "SEEDWEIGHTFILE", null);
    String associationFile = XMLHelper.getAttributeAsString(pXMLConfig.getAttributes(), "SEEDASSOCIATIONFILE", null);

    // Both file attributes are required; PARTITIONBYFIRSTFIELD is optional and defaults to false.
    if (seedFile == null || associationFile == null) throw new Exception("Weighted seed file(SEEDWEIGHTFILE) and seed association file (SEEDASSOCIATIONFILE) required, for ID = " + mID);

    mSoundexMap = new WeightedValueGenerator(seedFile, associationFile, XMLHelper.getAttributeAsBoolean(pXMLConfig.getAttributes(), "PARTITIONBYFIRSTFIELD", false), false);

    setGenerationRetryLimit(500);
  }

  public StealthedWeightedGroup(String pID, Element pXMLConfig) throws Exception {

    this(pID, pXMLConfig, false, null);
  }

  @Override
  protected boolean defaultSupportForDuplicateTargetValues() {
    return true;
  }

  @Override
  protected Object generateNextStealthedValue(ObfuscationElement entry) throws Exception {

    String name = entry.original().toString();

    String[] nameParts = name.toString().split(" ");

    StringBuilder sb = new StringBuilder();

    int len = nameParts.length;
    int cnt = 0;

    // Empty parts from repeated spaces are skipped without adding a separator, so "A  Bob" yields
    // two words. The length check runs before each part, so the last appended word can overshoot,
    // and the truncation after the loop trims it.
    for (int i = 0; i < len; i++) {

      // Check if we already have our string
      if (sb.length() > getMaxLength()) break;

      if (nameParts[i] == null || nameParts[i].length() == 0) continue;
      cnt++;

      if (nameParts[i].length() == 1) {
        char ch = nameParts[i].charAt(0);

        if (Character.isDigit(ch)) {
          // rnd is unseeded, so these single-character replacements differ between runs; a digit
          // stays a digit, and any other character becomes a letter A–Z.
          sb.append(rnd.nextInt(10));
        } else {
          sb.append((char) (('A') + rnd.nextInt(26)));
        }

      } else {

        // The seed mixes the entry's hash with the word's position, so the same word in different
        // positions can map to different names.
        Object val = mSoundexMap.getAssociatedName(entry.hashCode() + i, nameParts[i]);

        sb.append(val);
      }

      // Do not append a trailing space
      if (i < len - 1) sb.append(' ');
    }

    // Input with no non-empty words, such as a string of only spaces, yields null.
    if (cnt == 0) return null;

    if (sb.length() > getMaxLength()) sb.setLength(getMaxLength());

    return StringUtil.autoCapitalize(entry.original().toString(), sb.toString());
  }

  private Random rnd = new Random();

  @Override
  public boolean postFormatSupported() {
    return false;
  }
}
