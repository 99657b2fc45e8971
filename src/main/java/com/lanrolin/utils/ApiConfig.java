/*
 * Holds the shared API key and the server addresses, all derived from one base URL kept in static
 * fields. ServerUrls starts on the default host through its static initializer. loadBaseUrl
 * normalises the stored setting and calls point again only when the base actually changes, so all
 * URL fields always move together.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Where the app's server is and the key both sides share. The base URL is the url_debug setting
 * (AppPreferences.getUrlDebug) when it is set, else the placeholder host below.
 */
public class ApiConfig {

    /** Shared with the server: AES key of request and response bodies, salt of GET signatures. */
    public static final String API_KEY = "REPLACE_WITH_API_KEY";

    public static class ServerUrls {
        public static final String DEFAULT_BASE_URL = "https://api.example.com";
        public static String baseUrl;
        /** The file the speed test downloads. */
        public static String helperZipUrl;
        /** The route service RouteUrlBuilder points at. */
        public static String routeUrl;
        /** Answers 204 when the network reaches the server unhindered. */
        public static String checkUrl;

        static {
            point(DEFAULT_BASE_URL);
        }

        static void point(String base) {
            baseUrl = base;
            helperZipUrl = base + "/files/helper.zip";
            routeUrl = base + "/api/route";
            checkUrl = base + "/generate_204";
        }
    }

    /** Reads the setting, points ServerUrls at it and returns the base URL (no trailing slash). */
    public static String loadBaseUrl(Context context) {
        String url = AppPreferences.getUrlDebug(context);
        if (TextUtils.isEmpty(url)) {
            url = ServerUrls.DEFAULT_BASE_URL;
        } else if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (!url.equals(ServerUrls.baseUrl)) {
            ServerUrls.point(url);
        }
        return url;
    }
}
