/*
 * Stores public Wi-Fi login data in the private "public_wifi" preferences file: one joispot value
 * per BSSID, each under its own key, and a single cookie shared by all networks. Writes use
 * commit, so they finish before returning; reads give "" when nothing is stored.
 */
package com.lanrolin.autoverify.support;

import android.content.Context;
import android.content.SharedPreferences;

public class PublicWifiPrefs {

    public static void saveJoispot(Context context, String bssid, String joispot) {
        SharedPreferences preferences = context.getSharedPreferences("public_wifi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The BSSID is part of the key, so saving for a new BSSID adds an entry rather than
        // replacing the others.
        editor.putString("public_wifi_joispot_" + bssid, joispot);
        editor.commit();
    }

    public static String getJoispot(Context context, String bssid) {
        SharedPreferences preferences = context.getSharedPreferences("public_wifi", Context.MODE_PRIVATE);
        return preferences.getString("public_wifi_joispot_" + bssid, "");
    }

    public static void saveCookie(Context context, String cookie) {
        SharedPreferences preferences = context.getSharedPreferences("public_wifi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("public_wifi_cookie", cookie);
        editor.commit();
    }

    public static String getCookie(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("public_wifi", Context.MODE_PRIVATE);
        return preferences.getString("public_wifi_cookie", "");
    }

}
