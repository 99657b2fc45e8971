/*
 * Reports whether the context's current resource configuration is portrait; landscape and
 * undefined orientations both give false.
 */
package jalsaro.sdk.global.util;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceInfo {

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
