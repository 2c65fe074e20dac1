package com.lorlelin.raxa.common.util;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;

/**
 * Makes the Encryptor of an obfuscation KEY element: a cipher (mode 1) or a digest (mode 0), named by
 * the CIPHER attribute, keyed by the element's text. KEYTYPE="BASE64" takes that text as the raw key
 * bytes; otherwise the key is derived from the text. The results are Base64 text, the same for the
 * same input and key.
 */
public final class KeyStore {
	public static final int DIGEST = 0;
	public static final int CIPHER = 1;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private KeyStore() {
	}

	public static Encryptor newInstance(Element pKeyConfig, int pMode) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException {
		String keyText = pKeyConfig.getTextContent() == null ? "" : pKeyConfig.getTextContent().trim();
		boolean base64 = "BASE64".equalsIgnoreCase(XMLHelper.getAttributeAsString(pKeyConfig, "KEYTYPE", null));
		if (pMode == DIGEST)
			return new DigestEncryptor(XMLHelper.getAttributeAsString(pKeyConfig, "CIPHER", "SHA-256"),
					base64 ? Base64.getDecoder().decode(keyText) : keyText.getBytes(UTF8));
		String algorithm = XMLHelper.getAttributeAsString(pKeyConfig, "CIPHER", "AES");
		String keyAlgorithm = algorithm.split("/")[0];
		byte[] key = base64 ? Base64.getDecoder().decode(keyText) : Arrays.copyOf(MessageDigest.getInstance(
				"SHA-256").digest(keyText.getBytes(UTF8)), keyLength(keyAlgorithm));
		return new CipherEncryptor(algorithm, new SecretKeySpec(key, keyAlgorithm));
	}

	private static int keyLength(String keyAlgorithm) {
		if (keyAlgorithm.equalsIgnoreCase("DES"))
			return 8;
		if (keyAlgorithm.equalsIgnoreCase("DESede"))
			return 24;
		return 16;
	}

	private static final class DigestEncryptor implements Encryptor {
		private final MessageDigest digest;
		private final byte[] salt;

		DigestEncryptor(String algorithm, byte[] salt) throws NoSuchAlgorithmException {
			this.digest = MessageDigest.getInstance(algorithm);
			this.salt = salt;
		}

		public synchronized String encrypt(String plainText) {
			digest.reset();
			digest.update(salt);
			return Base64.getEncoder().encodeToString(digest.digest(plainText.getBytes(UTF8)));
		}

		public String decrypt(String cipherText) {
			throw new UnsupportedOperationException("A hash cannot be reversed");
		}
	}

	private static final class CipherEncryptor implements Encryptor {
		private final Cipher encrypt;
		private final Cipher decrypt;

		CipherEncryptor(String algorithm, SecretKeySpec key) throws NoSuchAlgorithmException, NoSuchPaddingException,
				InvalidKeyException {
			encrypt = Cipher.getInstance(algorithm);
			encrypt.init(Cipher.ENCRYPT_MODE, key);
			decrypt = Cipher.getInstance(algorithm);
			decrypt.init(Cipher.DECRYPT_MODE, key);
		}

		public synchronized String encrypt(String plainText) throws Exception {
			return Base64.getEncoder().encodeToString(encrypt.doFinal(plainText.getBytes(UTF8)));
		}

		public synchronized String decrypt(String cipherText) throws Exception {
			return new String(decrypt.doFinal(Base64.getDecoder().decode(cipherText)), UTF8);
		}
	}
}
