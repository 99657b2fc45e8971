/*
 * Reports whether the SIM operator name contains "vodafone", ignoring case; it returns false when
 * there is no telephony service, and true when the operator name is empty or null.
 */
package com.lanrolin.autoverify.support;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SimChecker {

    public static boolean isVodafoneSim(Context context) {
        boolean isVodafone = false;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) return false;
        String name = manager.getSimOperatorName();
        if (TextUtils.isEmpty(name)) {
            isVodafone = true;
        } else {
            name = name.toLowerCase();
            isVodafone = name.contains("vodafone");
        }
        return isVodafone;
    }
}
