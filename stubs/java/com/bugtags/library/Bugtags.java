/*
 * Stand-in for the Bugtags SDK (com.bugtags.library, a crash and bug reporting service): it follows
 * the screen on top and the user's taps, which a report would carry, and logs them; nothing is sent.
 */
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.MotionEvent;

public class Bugtags {
    public static final int BTGInvocationEventNone = 0;
    private static final String TAG = "Bugtags";
    private static String currentScreen;

    public static synchronized void start(String key, Application application, int invocationEvent) {
        Log.i(TAG, "start " + key + " event " + invocationEvent);
    }

    public static synchronized void onResume(Activity activity) {
        currentScreen = activity.getClass().getName();
        Log.v(TAG, "resume " + currentScreen);
    }

    public static synchronized void onPause(Activity activity) {
        if (activity.getClass().getName().equals(currentScreen)) {
            currentScreen = null;
        }
        Log.v(TAG, "pause " + activity.getClass().getName());
    }

    public static synchronized void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Log.v(TAG, "tap " + currentScreen + " at " + (int) event.getX() + "," + (int) event.getY());
        }
    }
}
