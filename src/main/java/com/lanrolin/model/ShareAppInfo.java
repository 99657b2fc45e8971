/*
 * A mutable holder for one route. Each field stays null until its setter runs.
 */
package com.lanrolin.model;

/**
 * A route to a hotspot: the distance and duration texts, the end address and the encoded polyline.
 */
public class ShareAppInfo {

    private String distanceText;
    private String durationText;
    private String address;
    /**
     * The route line still encoded as a polyline string; nothing in this class decodes it.
     */
    private String encodedPolyline;

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEncodedPolyline() {
        return encodedPolyline;
    }

    public void setEncodedPolyline(String encodedPolyline) {
        this.encodedPolyline = encodedPolyline;
    }

    @Override
    public String toString() {
        // Leaves out the encoded polyline, so only the distance, duration and address appear.
        return "ShareAppInfo{distance=" + distanceText + ", duration=" + durationText + ", address=" + address + "}";
    }
}
