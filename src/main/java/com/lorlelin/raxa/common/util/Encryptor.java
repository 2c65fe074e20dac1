/*
 * Declares a pair of string-to-string methods, each allowed to throw any exception.
 */
package com.lorlelin.raxa.common.util;

public interface Encryptor {
    public String encrypt(String plainText) throws Exception;
    public String decrypt(String cipherText) throws Exception;
}
