/*
 * Encrypts and decrypts strings with AES in CBC mode, and both directions turn any text key into a
 * 16-byte AES key through keySpec. encrypt draws a fresh IV for every call, so the same plaintext
 * and key give a different result each time. decrypt expects that layout and reads the IV back
 * from the first 16 decoded bytes. Both methods log any exception and return an empty string, so
 * callers cannot tell a failure from an empty plaintext.
 */
package com.lanrolin.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 with a key derived from any text key (its MD5) and a random IV. The result is
 * Base64 (no line breaks) of IV followed by the cipher text. The API server uses the same scheme.
 */
public class AesCipher {

    private static final String TAG = "AesCipher";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh per-request key: 32 hex digits. */
    public static String generateKey() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask maps the signed byte to 0..255, so -1 prints as "ff" rather than a
            // sign-extended value; two digits for each of 16 bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Returns "" when plain is null or the cipher cannot run. */
    public static String encrypt(String plain, String key) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            // PKCS5 padding rounds the body up to the next multiple of 16 bytes: 5 bytes become 16
            // and 16 bytes become 32, so the packed output is 32 or 48 bytes before Base64.
            byte[] body = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error(TAG, "encrypt: " + e);
            return "";
        }
    }

    /** Returns "" when the text is not a cipher text of this key. */
    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || cipherText.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Decoded input shorter than 16 bytes makes the IV constructor throw, and that
            // exception lands in the catch, which yields "".
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
        } catch (Exception e) {
            Logger.error(TAG, "decrypt: " + e);
            return "";
        }
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        // String.valueOf turns a null key into the text "null" instead of throwing; the 16-byte
        // MD5 digest fixes the key size at AES-128.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(UTF8));
        return new SecretKeySpec(md5, "AES");
    }
}
