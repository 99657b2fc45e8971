/*
 * Thin static wrappers over one private SharedPreferences file, looked up again on each call from
 * whatever context is passed. Writes use apply, so the new value is in memory at once and a read
 * right after a put sees it, while the disk write happens later in the background.
 */
package jalsaro.sdk.global.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file; every value the SDK keeps between launches is stored here.
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "jalsaro_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
