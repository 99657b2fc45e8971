/*
 * Two small helpers: one checks whether the calling thread still needs a Looper before anything
 * that posts to one, and the other serializes an object into a file under the app's private files
 * directory.
 */
package com.talbenix.sdk.internal.utils;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class AppUtils {
    private AppUtils() {
    }

    /** True when the current thread has no Looper yet. */
    public static boolean needLooper() {
        return Looper.myLooper() == null;
    }

    /** Writes the object to the file named key in the app's files dir. */
    public static void saveObject(Context context, String key, Serializable object) {
        // The file is truncated and rewritten on each save; failures are only logged, so the
        // caller cannot tell that a save failed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(object);
        } catch (IOException e) {
            Logger.error("saveObject " + key + " failed: " + e);
        }
    }
}
