/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics, an outside service): keeps the
 * parameters set on it and, instead of sending, keeps the last hit it was given with them merged in.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private Map<String, String> lastHit;

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(params);
        merged.putAll(hit);
        lastHit = Collections.unmodifiableMap(merged);
        Log.d("Tracker", "hit " + lastHit);
    }

    /** The last hit sent, with the tracker's parameters; null before the first send. */
    public synchronized Map<String, String> getLastHit() {
        return lastHit;
    }
}
