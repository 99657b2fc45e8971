/*
 * Shared error instances whose message begins with the code, such as "1001: No fill"; the code is
 * stored nowhere else.
 */
package com.talbenix.sdk;

/**
 * An SDK error; the codes of the load errors follow the Audience Network ones.
 */
public class TalbenixError extends Exception {
    public static final TalbenixError NETWORK_ERROR = new TalbenixError(1000, "Network error");
    public static final TalbenixError NO_FILL = new TalbenixError(1001, "No fill");
    public static final TalbenixError LOAD_TOO_FREQUENTLY = new TalbenixError(1002, "Ad was re-loaded too frequently");
    public static final TalbenixError SERVER_ERROR = new TalbenixError(2000, "Server error");
    public static final TalbenixError INTERNAL_ERROR = new TalbenixError(2001, "Internal error");
    public static final TalbenixError MISSING_PROPERTIES = new TalbenixError(2002, "Native ad failed to load due to missing properties");
    public static final TalbenixError APP_KEY_ERROR = new TalbenixError(3001, "appKey meta-data missing or empty in AndroidManifest.xml");

    public TalbenixError(int code, String message) {
        // The code is folded into the message, so callers compare by instance or read getMessage.
        super(code + ": " + message);
    }
}
