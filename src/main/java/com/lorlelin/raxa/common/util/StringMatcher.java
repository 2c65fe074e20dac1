package com.lorlelin.raxa.common.util;

import java.util.regex.Pattern;

/**
 * Matches whole strings against a wildcard pattern: * is any run of characters, ? any one.
 */
public class StringMatcher {
	private final Pattern pattern;

	public StringMatcher(String wildcard) {
		StringBuilder regex = new StringBuilder();
		for (String literal : wildcard.split("((?<=[*?])|(?=[*?]))")) {
			if (literal.equals("*"))
				regex.append(".*");
			else if (literal.equals("?"))
				regex.append('.');
			else if (literal.length() > 0)
				regex.append(Pattern.quote(literal));
		}
		pattern = Pattern.compile(regex.toString());
	}

	public boolean match(String text) {
		return pattern.matcher(text).matches();
	}
}
