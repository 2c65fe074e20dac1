package com.lorlelin.raxa.common.util;

import com.lorlelin.raxa.common.model.schema.UserAccountLink;

import java.util.logging.Logger;
import java.util.regex.Pattern;

public class PasswordStrengthEvaluator {
	private static final Logger logger = LoggingService
			.getLogger(PasswordStrengthEvaluator.class);
	private static final Pattern upperCase = Pattern.compile("[A-Z]");
	private static final Pattern lowerCase = Pattern.compile("[a-z]");
	private static final Pattern numbers = Pattern.compile("[0-9]");
	private static final Pattern specialCharacters = Pattern.compile("[\\W]");

	/**
	 * Provides a quick means of measuring the strength of the supplied
	 * password.
	 * 
	 * @param password
	 *            The password that will have its strength measured.
	 * @return The strength of the supplied password.
	 */
	public static synchronized UserAccountLink.PasswordStrength getPasswordStrength(
			String password) {
		int howStrong = 0;
		if (password != null) {
			if (password.length() > 6) {
				howStrong++;
			}
			if (lowerCase.matcher(password).find()) {
				howStrong++;
			}
			if (upperCase.matcher(password).find()) {
				howStrong++;
			}
			if (numbers.matcher(password).find()) {
				howStrong++;
			}
			if (specialCharacters.matcher(password).find()) {
				howStrong++;
			}
		}
		switch (howStrong) {
		case 0:

			return UserAccountLink.PasswordStrength.INVALID;
		case 1:
		case 2:
			return UserAccountLink.PasswordStrength.WEAK;
		case 3:
			return UserAccountLink.PasswordStrength.FAIR;

		case 4:
			return UserAccountLink.PasswordStrength.GOOD;
		case 5:
			return UserAccountLink.PasswordStrength.STRONG;
		}

		// Reached only for a score outside 0..5, which the five checks cannot produce.
		return UserAccountLink.PasswordStrength.INVALID;
	}

	/**
	 * Used simply for testing.
	 * 
	 * @param args
	 *            Arguments from the command line. There are expected to be none.
	 */
	public static void main(String args[]) {
		String str1 = "String1";
		String str2 = "G0dFath3r$";
		String str3 = "wep";
		System.out.println("The strength of " + str1 + " is "
				+ getPasswordStrength(str1).name());
		System.out.println("The strength of " + str2 + " is "
				+ getPasswordStrength(str2).name());
		System.out.println("The strength of " + str3 + " is "
				+ getPasswordStrength(str3).name());
	}
}
