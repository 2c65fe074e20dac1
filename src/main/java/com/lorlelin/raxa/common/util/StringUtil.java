/*
 * Static string helpers for changing case, inferring capitalization from an example, joining and
 * splitting comma lists, left padding, and turning blanks into null.
 */
package com.lorlelin.raxa.common.util;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public final class StringUtil
{
	
	/**
	 * Upper-cases the first character and lower-cases the rest, so hELLO gives Hello; an empty
	 * string comes back unchanged.
	 */
	static public String capitalize (final String s) {
		if (s.length() == 0) return s;
		return s.substring(0, 1).toUpperCase() + s.substring (1).toLowerCase();
	  }
	
	/**
	 * Attempts to auto-capitalize based on an example.
	 * this hack is not 100% accurate
	 * if capitalization can not be autodetermined returns value as is.
	 * If value is null, returns null
	 * @param example string to use to infer if inputstring is capitalized
	 * @param value string to auto-capitalize
	 * @return auto-capitalized string or exact string.
	 */
	static public String autoCapitalize (final String example, final String value)
	{
		if (value == null) return null;
		int firstUpper = 0;
		int firstLower = 0;
		int lastUpper = 0;
		int lastLower = 0;
		int words = 0;
		// Words are split on single spaces; one-letter words raise the word count but none of the
		// tallies, which makes a majority harder to reach.
		for (final String exWord : example.split (" "))
		{
			words ++;
			if (exWord.length() > 1) {
				if (Character.isUpperCase (exWord.charAt(0))) firstUpper++;					
				if (Character.isLowerCase (exWord.charAt(exWord.length()-1))) lastLower++;					
				if (Character.isUpperCase (exWord.charAt(exWord.length()-1))) lastUpper++;
				if (Character.isLowerCase (exWord.charAt(0))) firstLower++;				
			}
		}
		// Each style needs a strict majority of words. For the example This is me, words is 3,
		// firstUpper is 1, firstLower is 2 and lastLower is 3, so only the third test passes and
		// the value is lower-cased.
		if (firstUpper > words/2 && lastLower > words/2) return WordUtils.capitalize(value);
		if (firstUpper > words/2 && lastUpper > words/2) return value.toUpperCase();
		if (firstLower > words/2 && lastLower > words/2) return value.toLowerCase();
		return value;
	}
	
	/**
	 * Same as capitalize, but the rest of the string keeps its case.
	 */
	static public String initCapitalize (final String s) {
		if (s.length() == 0) return s;
		return s.substring(0, 1).toUpperCase() + s.substring (1);
	  }

	/**
	 * Returns the first index whose element equals target, or -1 if none does; target must not be
	 * null.
	 */
	static public int indexOf (final Object [] array, final Object target) {
		for (int i = 0; i < array.length; i++)
			if (target.equals (array[i])) return i;
		return -1;
	}

	static public String stringValOfObject (final Object object) {
		// The true flag also includes transient fields in the reflected output.
		return ToStringBuilder.reflectionToString (object, ToStringStyle.SIMPLE_STYLE, true);
	}
	
	static public String commaSeperatedList (final Object...stringObjects) {
		final StringBuilder sb = new StringBuilder();
		// Each item is followed by a comma and a space, and the last two characters are cut off,
		// so a and b give "a, b"; no items give an empty string.
		for (final Object object : stringObjects) sb.append (object + ", ");
	
		if (sb.length() == 0) return "";
		return sb.substring (0, sb.length() - 2);
	}
	
	/** Splits a comma separated list into its trimmed, non-empty items. */
	static public java.util.List<String> stringToList (final String list) {
		final java.util.List<String> items = new java.util.ArrayList<String>();
		if (list == null) return items;
		for (final String item : list.split (",")) {
			if (item.trim().length() > 0) items.add (item.trim());
		}
		return items;
	}

	public static boolean isNullOrEmpty (final String string) {
		// A string of only whitespace also counts as empty.
		return string == null || string.trim().equals("");
	}
	
	public static String lPad (final String text, final Character padding, int len) {
		if (text == null) return null;
		final StringBuilder sb = new StringBuilder (len);
		// len becomes the number of pad characters, so lPad of 7 with 0 to length 3 gives 007; a
		// text already that long or longer is returned as is.
		len -= text.length();
		if (len == 0) return text;
		while (len-- > 0) sb.append (padding);
		sb.append (text);
		return sb.toString(); 
	}
	
	public static String trim (final String val) {
		// Null or blank values become null, and anything else is trimmed.
		if (val == null || val.trim().length() == 0) return null;
		return val.trim();					
	}
}
