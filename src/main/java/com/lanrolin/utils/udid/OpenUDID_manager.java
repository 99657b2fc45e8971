/*
 * The id is cached in a static field, so only the first sync in a process reads or writes storage,
 * and getOpenUDID returns null until sync has run. Both methods synchronize on the class, so
 * concurrent first calls to sync make only one id.
 */
package com.lanrolin.utils.udid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Keeps the device's open UDID in "openudid_prefs", the store OpenUDID_service hands to other apps.
 * sync reads it, or makes one from ANDROID_ID (a random 64-bit value when that is unusable).
 */
public class OpenUDID_manager {

    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String openUDID;

    public static synchronized void sync(Context context) {
        if (openUDID != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An ANDROID_ID that is null, shorter than 15 characters or equal to one listed value
            // is replaced by a random one; BigInteger(64, ...).toString(16) gives up to 16 hex
            // digits, with no leading zeros.
            if (id == null || id.length() < 15 || id.equals("9774d56d682e549c")) {
                id = new BigInteger(64, new SecureRandom()).toString(16);
            }
            // commit writes synchronously, so the id is stored before the static field is set and
            // later processes read the same value.
            prefs.edit().putString(KEY, id).commit();
        }
        openUDID = id;
    }

    public static synchronized String getOpenUDID() {
        return openUDID;
    }
}
