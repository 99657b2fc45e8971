/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics, an outside service): keeps the
 * parameters set on it and, instead of sending, logs each hit it is given with them merged in.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(params);
        merged.putAll(hit);
        Log.d("Tracker", "hit " + merged);
    }
}
