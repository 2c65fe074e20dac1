/*
 * Builds a DESEncrypter from a fixed passphrase and wraps any exception thrown by its constructor
 * in a RuntimeException.
 */
package com.lorlelin.raxa.common.util;

import com.lorlelin.raxa.common.security.DESEncrypter;

public class SecurityFactory {
	public static DESEncrypter getEncryptor () {
		try {
			return new DESEncrypter (getPassphrase());
		} catch (Exception e) {
			throw new RuntimeException (e);
		}
	}
	
	private static String getPassphrase () {
		return "PASSPHRASE_PLACEHOLDER";
	}
}
