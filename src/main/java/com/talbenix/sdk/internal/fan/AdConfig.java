/*
 * A plain settable bean of one placement's cache timings, in minutes; errorFrequency can be set
 * but is read back only through getLabel.
 */
package com.talbenix.sdk.internal.fan;

/**
 * Cache rules of one Audience Network placement; times in minutes.
 */
public class AdConfig {
    private String placementId;
    private int showTimeMin;
    private int cacheTime;
    private int errorFrequency;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /** How long an ad stays in the cache after its first show. */
    public int getShowTimeMin() {
        return showTimeMin;
    }

    public void setShowTimeMin(int showTimeMin) {
        this.showTimeMin = showTimeMin;
    }

    /** How long an ad stays in the cache after it was loaded. */
    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setErrorFrequency(int errorFrequency) {
        this.errorFrequency = errorFrequency;
    }

    /**
     * A text summary of all four fields, e.g. "p1 (show 5 min, cache 30 min, error pause 10 min)";
     * an unset id prints as null.
     */
    public String getLabel() {
        return placementId + " (show " + showTimeMin + " min, cache " + cacheTime + " min, error pause " + errorFrequency + " min)";
    }
}
