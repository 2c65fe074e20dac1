/*
 * Maps strings through a pattern in which each '#' stands for one input character and any other
 * character is a literal. format inserts the literals between input characters, so pattern
 * "###-##" turns "12345" into "123-45". parseObject drops the characters at literal positions,
 * turning "123-45" back into "12345". Both stop once the input runs out.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class StringFormat extends Format {

  @Override
  public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
    if (obj == null)
      return null;

    pos.setBeginIndex(0);

    char[] chars = ((String) obj).toCharArray();

    int idx = 0;
    int len = chars.length;

    for (char c : formatString) {
      if (idx < len) {
        if (c == '#')
          toAppendTo.append(chars[idx++]);
        else
          toAppendTo.append(c);
      }
    }

    pos.setEndIndex(toAppendTo.length());

    return toAppendTo;
  }

  @Override
  public Object parseObject(String source, ParsePosition pos) {
    if (source == null)
      return null;

    // The builder is kept between calls and cleared here before each parse.
    sb.setLength(0);

    char[] chars = source.toCharArray();

    int idx = pos.getIndex();
    int len = chars.length;

    for (char c : formatString) {
      if (idx < len) {
        if (c == '#')
          sb.append(chars[idx++]);
        else // skip
          idx++;
      }
    }

    pos.setIndex(sb.length() - 1);

    return sb.toString();
  }

  StringBuilder sb = new StringBuilder();
  private char[] formatString;

  public StringFormat(String formatString) {
    this.formatString = formatString.toCharArray();
  }
}
