/*
 * Writes SDK messages under one log tag: errors always go out, and debug lines go out only while
 * the public debugEnabled flag is true.
 */
package com.talbenix.sdk.internal.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "TalbenixSDK";
    public static boolean debugEnabled = false;

    private Logger() {
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
