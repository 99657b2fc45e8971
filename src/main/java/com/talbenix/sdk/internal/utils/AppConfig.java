/*
 * Static holders shared between the SDK's threads: the volatile fields make a value written on one
 * thread visible on another, and the concurrent map accepts updates from several fetches at once.
 */
package com.talbenix.sdk.internal.utils;

import com.talbenix.sdk.internal.entity.DeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide SDK state.
 */
public final class AppConfig {
    public static volatile String appKey;
    public static volatile String packageName;
    public static volatile DeviceInfo deviceInfo;
    /** The app's placement id -> Audience Network placement id, filled by ConfigFetcher. */
    public static final Map<String, String> adEntries = new ConcurrentHashMap<>();

    private AppConfig() {
    }
}
