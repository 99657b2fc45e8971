/*
 * One process-wide tracker keeps an ordered list of screen sessions. Starting a session closes any
 * open one at the same timestamp. uploadSessions closes the last session, sends one "session"
 * report per entry and empties the list. The other upload methods send one report each, and every
 * send first checks that getInstance has been given a context. upload builds the JSON text by hand
 * from the common fields, an extras object and pre-built fragments, then hands it to DataUploader.
 */
package jalsaro.sdk.global.device;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import jalsaro.sdk.global.info.GeoInfo;
import jalsaro.sdk.global.info.KeyValuePair;
import jalsaro.sdk.global.info.ReportPayload;
import jalsaro.sdk.global.upload.DataUploader;
import jalsaro.sdk.global.upload.UploadRecord;
import jalsaro.sdk.global.util.Logger;
import jalsaro.sdk.global.util.SessionHolder;
import jalsaro.sdk.global.util.SharedPrefs;
import jalsaro.sdk.global.util.device.DeviceInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screen sessions (name, start and end time) opened by FDSdk.onStart and uploads them on
 * FDSdk.onStop; also sends the stage, payment and geo reports. Every report is a JSON object built
 * from the info holders and posted by DataUploader to the path "/jalsaro/" + its report id.
 */
public class UserActionTracker {

    private static final String PATH_PREFIX = "/jalsaro/";
    private static UserActionTracker sInstance = null;
    private Context context;
    private final List<Session> sessions = new ArrayList<>();

    /**
     * A null context keeps the one stored earlier, so later calls without a context still report;
     * until a non-null context arrives, ready refuses to upload.
     */
    public static synchronized UserActionTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserActionTracker();
        }
        if (context != null) {
            sInstance.context = context;
        }
        return sInstance;
    }

    public void startSession(Activity activity, ViewGroup root) {
        startSceneSession(activity, root, activity.getClass().getSimpleName());
    }

    /**
     * A session still open is ended when the next one starts.
     */
    public synchronized void startSceneSession(Activity activity, ViewGroup root, String sessionName) {
        long now = System.currentTimeMillis();
        // Closing the open session before adding the new one leaves only the newest session open;
        // e.g. A started at 1000 and B at 5000 leave A ending at 5000 and B open.
        endSessions(now);
        sessions.add(new Session(sessionName, now));
    }

    public synchronized void uploadSessions() {
        endSessions(System.currentTimeMillis());
        // Without a context, the sessions are still dropped by the clear below rather than kept
        // for a later upload.
        if (ready()) {
            for (Session session : sessions) {
                upload(context, "session", pairs("ScreenName", session.name,
                        "StartTime", "" + session.start, "EndTime", "" + session.end));
            }
        }
        sessions.clear();
    }

    public void uploadPayment(String level) {
        if (ready()) {
            upload(context, "payment", pairs("RevenueLevel", level));
        }
    }

    public void uploadStage(String level) {
        if (ready()) {
            upload(context, "stage", pairs("StageLevel", level));
        }
    }

    /**
     * Asks for a fresh fix and sends it once DeviceInfo2 has saved it.
     */
    public void uploadGeoInfo() {
        if (ready()) {
            try {
                // The callback reads the location back from the preferences and sends an empty
                // extras list, so the geo report carries only the common fields and the geo
                // fragment.
                new DeviceInfo2(context).requestLocation(new GeoInfo(), new Runnable() {
                    @Override
                    public void run() {
                        upload(context, "geo", pairs(), geoFromPrefs(context).toJson());
                    }
                });
            } catch (Exception e) {
                Logger.error("geo location: " + e);
            }
        }
    }

    private boolean ready() {
        if (context == null) {
            Logger.error("FDSdk.init has not been called, nothing is uploaded");
        }
        return context != null;
    }

    private void endSessions(long now) {
        for (Session session : sessions) {
            // An end of 0 marks an open session; sessions already closed keep their end time.
            if (session.end == 0) {
                session.end = now;
            }
        }
    }

    /**
     * The last location and country DeviceInfo2 saved to the preferences.
     */
    static GeoInfo geoFromPrefs(Context context) {
        GeoInfo geoInfo = new GeoInfo();
        // Missing keys yield empty strings, so the report has empty fields rather than absent
        // ones.
        geoInfo.setLatitude(SharedPrefs.getString(context, "Latitude", ""));
        geoInfo.setLongitude(SharedPrefs.getString(context, "Longitude", ""));
        geoInfo.setUserCountry(SharedPrefs.getString(context, "UserCountry", ""));
        return geoInfo;
    }

    static List<KeyValuePair> pairs(String... keysAndValues) {
        List<KeyValuePair> list = new ArrayList<>();
        // Reads the arguments as key, value, key, value; an odd count drops the last key, e.g.
        // ("a", "1", "b") gives only a=1.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            KeyValuePair pair = new KeyValuePair();
            pair.setKey(keysAndValues[i]);
            pair.setValue(keysAndValues[i + 1]);
            list.add(pair);
        }
        return list;
    }

    /**
     * Wraps the extras and the holders' JSON fragments in the common report fields and uploads it.
     */
    static void upload(Context context, String reportId, List<KeyValuePair> extras, String... fragments) {
        ReportPayload payload = new ReportPayload();
        payload.setAppKey(SharedPrefs.getString(context, "FDAppKey", ""));
        payload.setChannelId(SharedPrefs.getString(context, "FDChannelId", ""));
        payload.setReportId(reportId);
        payload.setTimestamp("" + System.currentTimeMillis());
        payload.setSessionId(SessionHolder.sessionId);
        payload.setExtras(extras);
        // JSONObject.quote escapes each value and wraps it in double quotes, so embedded quotes or
        // backslashes in the preference values cannot break the JSON.
        StringBuilder json = new StringBuilder("{")
                .append("\"AppKey\":").append(JSONObject.quote(payload.getAppKey()))
                .append(",\"ChannelId\":").append(JSONObject.quote(payload.getChannelId()))
                .append(",\"ReportId\":").append(JSONObject.quote(payload.getReportId()))
                .append(",\"Timestamp\":").append(JSONObject.quote(payload.getTimestamp()))
                .append(",\"SessionId\":").append(JSONObject.quote(payload.getSessionId()))
                .append(",\"Extras\":{");
        // The extras become one nested object, with a comma before every pair except the first,
        // e.g. pairs("RevenueLevel", "3") gives "Extras":{"RevenueLevel":"3"}.
        for (int i = 0; i < payload.getExtras().size(); i++) {
            KeyValuePair pair = payload.getExtras().get(i);
            json.append(i == 0 ? "" : ",").append(JSONObject.quote(pair.getKey()))
                    .append(":").append(JSONObject.quote(pair.getValue()));
        }
        json.append("}");
        // Each fragment is spliced in raw after a comma, so it has to be a complete "name":value
        // member for the result to be valid JSON.
        for (String fragment : fragments) {
            json.append(",").append(fragment);
        }
        json.append("}");
        Logger.debug("upload " + reportId + ": " + json);
        // The path is the prefix plus the report id, e.g. /jalsaro/stage for uploadStage.
        new DataUploader(new UploadRecord(PATH_PREFIX + reportId, json.toString()));
    }

    private static class Session {
        final String name;
        final long start;
        /**
         * Stays 0 while the session is open.
         */
        long end;

        Session(String name, long start) {
            this.name = name;
            this.start = start;
        }
    }
}
