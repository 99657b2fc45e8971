/*
 * Stand-in for the Facebook SDK's FacebookSdk (Facebook sign-in and sharing, an outside service):
 * keeps the application context it was last initialized with (one per process on a device).
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Like the real SDK, this fails before sdkInitialize. */
    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            // Throws plain FacebookException here; the real SDK throws its
            // FacebookSdkNotInitializedException subclass.
            throw new FacebookException("The SDK has not been initialized, call sdkInitialize first");
        }
        return applicationContext;
    }
}
