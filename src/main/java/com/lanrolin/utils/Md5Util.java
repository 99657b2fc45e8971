/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or an empty
 * string if the MD5 algorithm is unavailable.
 */
package com.lanrolin.utils;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String password) {
        String s = "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return s;
        }
        char[] charArray = password.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            // Each char is narrowed to its low 8 bits, so text beyond U+00FF does not hash the
            // same as its UTF-8 bytes; a null input throws NullPointerException at toCharArray.
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int j = 0; j < md5Bytes.length; j++) {
            int val = md5Bytes[j] & 0xff;
            // Pads single-digit bytes: 0x0a gives val 10 and is written as 0 then a, so every byte
            // takes exactly two characters.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }


}
