/*
 * A single hotspot's coordinates and SSID. There are no setters or constructor arguments.
 */
package com.lanrolin.model;

/**
 * One hotspot on the map.
 */
public class WifiMaps {

    private double latitude;
    private double longitude;
    private String ssid;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSsid() {
        return ssid;
    }
}
