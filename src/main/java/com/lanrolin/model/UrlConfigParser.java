/*
 * Stores the speed-test URL list as raw JSON in private preferences and parses it again on load.
 * Only the "urls" array matters when reading. Each element must be an object, and only entries
 * with a non-empty "url" become UrlEntry items.
 */
package com.lanrolin.model;

import android.content.Context;

import com.lanrolin.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the speed-test file list that /api/wifi/speed2 returns ({"code":"1000","urls":[{"url":...}]}).
 */
public class UrlConfigParser {

    private static final String PREFS = "speed_urls";
    private static final String KEY = "urls_json";

    public static void saveUrlsJson(Context context, String json) {
        // commit() writes synchronously, so a load called right after this sees the new JSON.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json).commit();
    }

    public static List<UrlEntry> loadUrlEntries(Context context) {
        List<UrlEntry> entries = new ArrayList<>();
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        // With nothing saved, the result is an empty list, never null.
        if (json.isEmpty()) {
            return entries;
        }
        try {
            // A missing or non-array "urls" gives null, and the loop condition then ends the loop
            // at once.
            JSONArray urls = new JSONObject(json).optJSONArray("urls");
            for (int i = 0; urls != null && i < urls.length(); i++) {
                // optString returns "" for a missing url, so {"urls":[{"url":"a"},{"url":""},{}]}
                // yields one entry.
                String url = urls.getJSONObject(i).optString("url");
                if (!url.isEmpty()) {
                    entries.add(new UrlEntry(url));
                }
            }
        } catch (JSONException e) {
            // Bad JSON, or an element that is not an object, ends the parse; entries already added
            // are still returned.
            Logger.e("UrlConfigParser", "bad url list: " + e.getMessage());
        }
        return entries;
    }
}
