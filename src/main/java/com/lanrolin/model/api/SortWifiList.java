/*
 * The server's ranking entry for one access point: its SSID, BSSID and quality level.
 */
package com.lanrolin.model.api;

/**
 * The server's quality level for one access point.
 */
public class SortWifiList {

    private String ssid;
    private String bssid;
    /**
     * A level assigned by the server; nothing here defines its range.
     */
    private int qualityLevel;

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }
}
