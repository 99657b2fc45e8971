package com.lanrolin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanrolin.db.LogWifi;
import com.lanrolin.model.app.AppItem;
import com.lanrolin.services.WifiManageService;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.http.ReinforcedHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own logs to the server: app start, installed apps, page events, the event trail of a
 * connection journey (events, eventType, startTime), speed-test results and the Wi-Fi log queue.
 */
public class LogUploader {

    private static final String TAG = "LogUploader";

    /** The event codes of the current journey, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** "1" or "2" while a journey runs, "" otherwise. */
    public static String eventType = "";
    /** Server-time start of the journey, 0 when none runs. */
    public static long startTime;

    public static JSONObject buildNetworkStateJson(long time, Context context) {
        JSONObject json = new JSONObject();
        try {
            int type = NetworkUtils.getNetworkType(context);
            json.put("time", time);
            json.put("network", type);
            json.put("mobileData", NetworkUtils.isMobileDataEnabled(context));
            if (type == 1) {
                WifiInfo info = ((WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                json.put("ssid", info.getSSID());
                json.put("bssid", info.getBSSID());
                json.put("level", info.getRssi());
            }
        } catch (JSONException e) {
            Logger.error(TAG, "buildNetworkStateJson " + e);
        }
        return json;
    }

    public static void uploadAppStartInfo(ReinforcedHttpClient client, String networkJson) {
        client.postEncryptChecked("/api/log/start", networkJson, new ReinforcedHttpClient.ResponseCallback());
    }

    public static void uploadApps(Context context, ReinforcedHttpClient client, List<AppItem> apps) {
        JSONArray array = new JSONArray();
        try {
            for (AppItem app : new ArrayList<>(apps)) {
                array.put(new JSONObject().put("name", app.getName()).put("package", app.getLabel())
                        .put("status", app.getStatus()));
            }
        } catch (JSONException e) {
            Logger.error(TAG, "uploadApps " + e);
        }
        client.postEncryptChecked("/api/log/apps", array.toString(), new ReinforcedHttpClient.ResponseCallback());
    }

    public static void uploadEvent(Context context, ReinforcedHttpClient client, int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("time", System.currentTimeMillis() + AppPreferences.getServerDiffTime(context));
        } catch (JSONException e) {
            Logger.error(TAG, "uploadEvent " + e);
        }
        client.postEncryptChecked("/api/log/event", json.toString(), new ReinforcedHttpClient.ResponseCallback());
    }

    public static void uploadSpeedTestLog(ReinforcedHttpClient client, String jsonArray) {
        client.postEncryptChecked("/api/log/speed", jsonArray, new ReinforcedHttpClient.ResponseCallback());
    }

    /** Sends the current journey's event trail and starts a new, empty one. */
    public static void uploadEvents(Context context, ReinforcedHttpClient client) {
        JSONObject json = new JSONObject();
        synchronized (events) {
            if (events.isEmpty()) {
                return;
            }
            try {
                json.put("eventType", eventType);
                json.put("startTime", startTime);
                json.put("time", System.currentTimeMillis() + AppPreferences.getServerDiffTime(context));
                json.put("events", new JSONArray(events));
            } catch (JSONException e) {
                Logger.error(TAG, "uploadEvents " + e);
            }
            events.clear();
            eventType = "";
            startTime = 0;
        }
        client.postEncryptChecked("/api/log/events", json.toString(), new ReinforcedHttpClient.ResponseCallback());
    }

    /**
     * Sends the Wi-Fi log queue (networks seen, with password and place) and marks the rows
     * uploaded once the server confirms them.
     */
    public static void uploadLogWifis(Context context, ReinforcedHttpClient client) {
        final WifiDatabaseHelper db = WifiDatabaseHelper.getInstance(context);
        final List<LogWifi> pending = db.getPendingLogWifis();
        if (pending.isEmpty()) {
            return;
        }
        JSONArray rows = new JSONArray();
        try {
            for (LogWifi row : pending) {
                rows.put(new JSONObject().put("ssid", row.getSsid()).put("bssid", row.getBssid())
                        .put("password", row.getPassword()).put("capabilities", row.getCapabilities())
                        .put("level", row.getLevel()).put("longitude", row.getLongitude())
                        .put("latitude", row.getLatitude()).put("eip", row.getEip())
                        .put("brand", row.getBrand()).put("channel", row.getChannel())
                        .put("timestamp", row.getTimestamp()));
            }
        } catch (JSONException e) {
            Logger.error(TAG, "uploadLogWifis " + e);
        }
        client.postEncryptWithInitChecked("/api/wifi/log", rows.toString(), new ReinforcedHttpClient.ResponseCallback() {
            @Override
            public String onSuccess(String response) {
                db.markLogWifisUploaded(pending);
                db.deleteExcessLogWifis();
                Logger.info(TAG, "log wifis uploaded: " + pending.size());
                return super.onSuccess(response);
            }
        });
    }

    /** The app went to the background: the journey's events go up and the background service keeps running. */
    public static void startWifiManageService(Context context) {
        uploadEvents(context, ReinforcedHttpClient.getInstance(context));
        Intent intent = new Intent(context, WifiManageService.class);
        intent.putExtra("flag", 0);
        context.startService(intent);
    }
}
