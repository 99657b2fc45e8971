/*
 * Reads this app's own version name from the package manager, logging and returning an empty
 * string when the package info cannot be found.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtil {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("AndroidUtil", "no package info: " + e.getMessage());
            return "";
        }
    }
}
