/*
 * Fetches the config of one placement over HTTP and applies it to process-wide state. A 404 drops
 * the placement from AppConfig.adEntries. A 200 stores whichever listed integer settings are
 * present and maps the placement to the response's fb_placement_id. Any other status or malformed
 * JSON throws and leaves the mapping as it was. fetch blocks on the network, so callers run it on
 * a background thread.
 */
package com.talbenix.sdk.internal.task;

import com.talbenix.sdk.internal.adserver.AdServerUtils;
import com.talbenix.sdk.internal.entity.DeviceInfo;
import com.talbenix.sdk.internal.utils.AppConfig;
import com.talbenix.sdk.internal.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Fetches one placement's config from the talbenix server: its Audience Network placement id goes
 * into AppConfig.adEntries, the fan_* cache settings into the SDK preferences. Runs off the main
 * thread.
 */
public final class ConfigFetcher {
    /**
     * Only these keys are copied to the preferences; a key absent from the response leaves its
     * stored value untouched.
     */
    private static final String[] SETTINGS = {"fan_cache_switch", "fan_max_ads_daily", "fan_cache_time", "fan_show_time_min", "fan_error_freq"};
    private final String placementId;

    public ConfigFetcher(String placementId) {
        this.placementId = placementId;
    }

    public void fetch() throws IOException, JSONException {
        // Both values are URL-encoded and a null one becomes an empty parameter, e.g. a null app
        // key and placement "home" give "?app_key=&placement=home".
        String query = "?app_key=" + encode(AppConfig.appKey) + "&placement=" + encode(placementId);
        DeviceInfo deviceInfo = AppConfig.deviceInfo;
        // Device info may still be null at this point, in which case android_id is simply left out
        // of the query.
        if (deviceInfo != null) {
            query += "&android_id=" + encode(deviceInfo.getAndroidId());
        }
        HttpURLConnection conn = AdServerUtils.openServer("/talbenix/config" + query);
        try {
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                // The server has no such placement (any more).
                AppConfig.adEntries.remove(placementId);
                return;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("config fetch for " + placementId + ": HTTP " + status);
            }
            // getInt throws JSONException when a listed key holds a non-integer; settings saved
            // earlier in the loop stay saved, but the placement mapping below is not written.
            JSONObject json = new JSONObject(read(conn.getInputStream()));
            for (String key : SETTINGS) {
                if (json.has(key)) {
                    AdServerUtils.savePrefInt(null, key, json.getInt(key));
                }
            }
            // Written last, so a placement is mapped only after all its settings were saved; a
            // response without fb_placement_id throws here and leaves the old entry unchanged.
            AppConfig.adEntries.put(placementId, json.getString("fb_placement_id"));
            Logger.debug("config of " + placementId + ": " + json);
        } finally {
            // Runs on every path, including the early 404 return and thrown exceptions.
            conn.disconnect();
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
