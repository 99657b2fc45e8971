/*
 * Writes all SDK messages under the tag FDSdk; String.valueOf turns a null message into the text
 * "null" before it reaches Log.
 */
package jalsaro.sdk.global.util;

import android.util.Log;

/**
 * The SDK's log. Errors are always written; debug lines only after FDSdk.setIsDebug(true).
 */
public class Logger {

    private static final String TAG = "FDSdk";
    private static boolean debugEnabled = false;

    /**
     * Affects only later debug calls; messages skipped earlier are not kept.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
