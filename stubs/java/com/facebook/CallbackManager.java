/*
 * Stand-in for the Facebook SDK's CallbackManager (Facebook sign-in and sharing, an outside service):
 * routes activity results to the callbacks the SDK's dialogs registered.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
