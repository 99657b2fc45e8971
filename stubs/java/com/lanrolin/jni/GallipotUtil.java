package com.lanrolin.jni;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the app's native library behind GallipotUtil (JNI, not in the first commit): derives
 * the keys of the offline password database from a network's ssid and bssid.
 */
public class GallipotUtil {

    /**
     * Lookup key of a network's row: MD5 of ssid and bssid, as hex.
     */
    public static String getKey(String ssid, String bssid) {
        return hex("MD5", ssid + "|" + bssid);
    }

    /**
     * Key that decrypts the network's stored password: SHA-256 of bssid and ssid, as hex.
     */
    public static String getPwdKey(String ssid, String bssid) {
        return hex("SHA-256", bssid + "|" + ssid);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
