/*
 * Maps a Wi-Fi SSID to a verifier type and starts or stops the verifying service for it. Matching
 * uses lower-cased substrings, and the static ddnJoispotEnabled flag gates two names in both
 * methods.
 */
package com.lanrolin.autoverify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.lanrolin.autoverify.a.JsonArrayCallback;
import com.lanrolin.autoverify.support.SimChecker;

public class WifiAutoVerifyHelper {

    /**
     * Process-wide switch read on every call; while it is false, "ddn" and "joispot" SSIDs are
     * neither accepted nor given their types.
     */
    public static boolean ddnJoispotEnabled = false;

    public void startAutoVerify(Context context, int wifiVerifyType, String ssid, JsonArrayCallback callback) {
        AutoVerifyService.start(context, wifiVerifyType, ssid, callback);
    }

    public void stopAutoVerify(Context context) {
        AutoVerifyService.stop(context);
    }


    @SuppressLint("DefaultLocale")
    public static boolean isWifiCanAutoVerify(Context context, String ssid) {
        String lowcaseSsid = ssid.toLowerCase();
        String log = "isWifiCanAutoVerify:" + lowcaseSsid;
        Log.i("WifiAutoVerifyHelper", log);

        // SSIDs containing "vodafone" are accepted only when SimChecker.isVodafoneSim is true;
        // getWifiVerifyType does not check the SIM.
        return (ddnJoispotEnabled && lowcaseSsid.contains("ddn")) || (ddnJoispotEnabled && lowcaseSsid.contains("joispot")) || lowcaseSsid.contains("@ffan") || lowcaseSsid.contains("railwire wi-fi") || lowcaseSsid.contains("ozone") || lowcaseSsid.contains("rzone") || (lowcaseSsid.contains("vodafone") && SimChecker.isVodafoneSim(context)) || lowcaseSsid.contains("tata docomo");
    }

    @SuppressLint("DefaultLocale")
    public static int getWifiVerifyType(String ssid) {

        // The first match wins. With the flag on, "ddn joispot" gives -1; with it off, an SSID
        // holding both "ozone" and "tata docomo" gives 2. An unmatched SSID returns 0, and ssid
        // must not be null.
        String lowcaseSsid = ssid.toLowerCase();
        if (ddnJoispotEnabled) {
            if (lowcaseSsid.contains("ddn")) {
                return -1;
            } else if (lowcaseSsid.contains("joispot")) {
                return 5;
            }
        }
        if (lowcaseSsid.contains("@ffan")) {
            return -2;
        }
        if (lowcaseSsid.contains("railwire wi-fi")) {
            return 1;
        }
        if (lowcaseSsid.contains("ozone")) {
            return 2;
        }
        if (lowcaseSsid.toLowerCase().contains("rzone")) {
            return 3;
        }
        if (lowcaseSsid.contains("vodafone")) {
            return 6;
        }
        if (lowcaseSsid.contains("tata docomo")) {
            return 4;
        } else {
            return 0;
        }

    }

}
