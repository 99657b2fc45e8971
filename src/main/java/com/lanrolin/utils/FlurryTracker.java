package com.lanrolin.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events. No analytics service is available, so every event goes to the
 * log; a timed event logs its duration when it ends.
 */
public class FlurryTracker {

    private static final String TAG = "FlurryTracker";
    private static final Map<String, Long> timedEvents = new HashMap<>();

    public static void startSession(Context context) {
        Logger.info(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void endSession(Context context) {
        Logger.info(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        Logger.info(TAG, "event " + event);
    }

    public static void logEventWithType(String event, String type) {
        Logger.info(TAG, "event " + event + " type=" + type);
    }

    public static void logEventWithPosition(String event, String position) {
        Logger.info(TAG, "event " + event + " position=" + position);
    }

    public static void logTimedEvent(String event) {
        startTimed(event);
        logEvent(event);
    }

    public static void logTimedEventWithType(String event, String type) {
        startTimed(event);
        logEventWithType(event, type);
    }

    public static void logTimedEventWithPosition(String event, String position) {
        startTimed(event);
        logEventWithPosition(event, position);
    }

    public static void endTimedEvent(String event) {
        Logger.info(TAG, "end " + event + duration(event));
    }

    public static void endTimedEventWithType(String event, String type) {
        Logger.info(TAG, "end " + event + " type=" + type + duration(event));
    }

    public static void endTimedEventWithPosition(String event, String position) {
        Logger.info(TAG, "end " + event + " position=" + position + duration(event));
    }

    public static void endTimedEventWithParam(String event, String key, String value) {
        Logger.info(TAG, "end " + event + " " + key + "=" + value + duration(event));
    }

    private static synchronized void startTimed(String event) {
        timedEvents.put(event, System.currentTimeMillis());
    }

    private static synchronized String duration(String event) {
        Long start = timedEvents.remove(event);
        return start == null ? "" : " after " + (System.currentTimeMillis() - start) + " ms";
    }
}
