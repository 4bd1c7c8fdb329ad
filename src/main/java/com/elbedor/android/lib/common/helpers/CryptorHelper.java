/*
 * Turns a string into an encrypted byte array for upload: the UTF-8 bytes are encrypted with a
 * fixed key and a fresh random IV per call, and the IV is returned in front of the cipher text so
 * the receiver can split it off before decrypting.
 */
package com.elbedor.android.lib.common.helpers;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts hub uploads: AES/CBC/PKCS5Padding with a random IV put in front of the cipher text.
 * The hub holds the same key.
 */
public class CryptorHelper {
    private static final byte[] KEY = "hub-stand-in-key".getBytes(Charset.forName("UTF-8"));

    public static byte[] encrypt(String plain) {
        try {
            // 16 bytes, the AES block size that CBC needs; a new IV each call makes equal
            // plaintexts encrypt differently.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            // PKCS5 padding always adds 1 to 16 bytes: 20 plain bytes become 32 cipher bytes, so
            // the returned array is 48 bytes.
            byte[] data = cipher.doFinal(plain.getBytes(Charset.forName("UTF-8")));
            byte[] result = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(data, 0, result, iv.length, data.length);
            return result;
        } catch (GeneralSecurityException e) {
            // Wrapped unchecked, so callers need not catch a crypto failure.
            throw new IllegalStateException(e);
        }
    }
}
