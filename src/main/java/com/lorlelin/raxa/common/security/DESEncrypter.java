/*
 * Turns a pass phrase into a PBEWithMD5AndDES key once, in the constructor, and keeps one
 * encrypting and one decrypting Cipher for the object's life. encrypt turns UTF-8 bytes into
 * cipher bytes, then Base64 text; decrypt reverses both steps.
 */
package com.lorlelin.raxa.common.security;

import java.nio.charset.Charset;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import com.lorlelin.raxa.common.util.Encryptor;

/**
 * Encrypts Strings with DES under a key derived from a pass phrase; the cipher text is Base64. Text
 * that was never encrypted fails to decrypt with an IllegalBlockSizeException.
 */
public class DESEncrypter implements Encryptor {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * The key and both ciphers use this salt and count, so changing either stops earlier cipher
	 * text from decrypting to its plain text.
	 */
	private static final byte[] SALT = { (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32, (byte) 0x56, (byte) 0x35,
			(byte) 0xE3, (byte) 0x03 };
	private static final int ITERATIONS = 19;

	private final Cipher ecipher;
	private final Cipher dcipher;

	public DESEncrypter(String passPhrase) throws Exception {
		KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), SALT, ITERATIONS);
		SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
		AlgorithmParameterSpec paramSpec = new PBEParameterSpec(SALT, ITERATIONS);
		ecipher = Cipher.getInstance(key.getAlgorithm());
		dcipher = Cipher.getInstance(key.getAlgorithm());
		ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
		dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
	}

	/**
	 * Synchronized because both methods reuse the two shared Cipher objects, which keep state
	 * between calls; doFinal returns each cipher to its initialized state for the next call.
	 */
	public synchronized String encrypt(String plainText) throws Exception {
		return Base64.getEncoder().encodeToString(ecipher.doFinal(plainText.getBytes(UTF8)));
	}

	public synchronized String decrypt(String cipherText) throws Exception {
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(cipherText);
		} catch (IllegalArgumentException e) {
			throw new IllegalBlockSizeException("Not an encrypted text");
		}
		return new String(dcipher.doFinal(bytes), UTF8);
	}
}
