/*
 * Maps Audience Network native ads to the SDK's AD objects and wraps one SharedPreferences file
 * for the SDK's settings. Every getter and setter goes through prefs, which chooses the context,
 * so callers may pass null. openServer reads the server base URL through the same path.
 */
package com.talbenix.sdk.internal.adserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.ads.NativeAd;
import com.talbenix.sdk.AD;
import com.talbenix.sdk.TalbenixAdSDK;
import com.talbenix.sdk.internal.entity.TalbenixAdSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns Audience Network ads into ADs, and reads/writes the SDK preferences. A null Context falls
 * back to the context kept by TalbenixAdSDK; with neither, reads give the default and writes are
 * dropped.
 */
public final class AdServerUtils {
    private static final String PREFS_NAME = "talbenix_sdk";
    /** Preference holding the base URL of the talbenix server (config and error endpoints). */
    public static final String SERVER_URL_KEY = "talbenix_server_url";

    private AdServerUtils() {
    }

    /**
     * Copies only the id into tid, the title, and the body into desc, and tags the source; the
     * other AD fields keep their defaults.
     */
    public static AD fromFacebookAd(NativeAd nativeAd) {
        AD ad = new AD();
        ad.setAdSource(TalbenixAdSource.FACEBOOK);
        ad.setTid(nativeAd.getId());
        ad.setTitle(nativeAd.getAdTitle());
        ad.setDesc(nativeAd.getAdBody());
        return ad;
    }

    public static List<AD> fromFacebookAds(List<NativeAd> nativeAds) {
        List<AD> ads = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (nativeAds != null) {
            for (NativeAd nativeAd : nativeAds) {
                ads.add(fromFacebookAd(nativeAd));
            }
        }
        return ads;
    }

    private static SharedPreferences prefs(Context context) {
        // Falls back to TalbenixAdSDK's context, so callers that have none, like openServer, can
        // still read the file.
        Context ctx = context != null ? context : TalbenixAdSDK.getInstance().getContext();
        return ctx == null ? null : ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getPrefBoolean(Context context, String key, boolean def) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    public static int getPrefInt(Context context, String key, int def) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? def : prefs.getInt(key, def);
    }

    public static long getPrefLong(Context context, String key, long def) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? def : prefs.getLong(key, def);
    }

    public static String getPrefString(Context context, String key, String def) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? def : prefs.getString(key, def);
    }

    public static void savePrefBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = prefs(context);
        // apply writes in the background, so the value is readable at once but may be lost if the
        // process dies first.
        if (prefs != null) prefs.edit().putBoolean(key, value).apply();
    }

    public static void savePrefInt(Context context, String key, int value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) prefs.edit().putInt(key, value).apply();
    }

    public static void savePrefLong(Context context, String key, long value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) prefs.edit().putLong(key, value).apply();
    }

    /** Written at once (commit), since the error reporter saves a report while the process dies. */
    public static void savePrefString(Context context, String key, String value) {
        SharedPreferences prefs = prefs(context);
        // commit blocks until the write is on disk, unlike the apply of the other setters.
        if (prefs != null) prefs.edit().putString(key, value).commit();
    }

    /** Opens path on the talbenix server; fails when its base URL preference is unset. */
    public static HttpURLConnection openServer(String path) throws IOException {
        // Read with a null context, so this depends on TalbenixAdSDK already holding one.
        String base = getPrefString(null, SERVER_URL_KEY, null);
        if (base == null || base.isEmpty()) {
            throw new IOException("talbenix server URL not set (preference " + SERVER_URL_KEY + ")");
        }
        // path is appended as is, with no separator added; openConnection does not connect, so the
        // caller sets the method and connects.
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        // Allows ten seconds each for connecting and for reading.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }
}
