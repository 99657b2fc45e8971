package com.lanrolin.otto.model;

import android.net.wifi.WifiInfo;

/**
 * The Wi-Fi connection changed. getRssi() carries the state: 0 connected, 1 connecting,
 * 2 disconnected.
 */
public class WifiInfoEvent {

    private final int rssi;
    private final WifiInfo wifiInfo;

    public WifiInfoEvent(int rssi, WifiInfo wifiInfo) {
        this.rssi = rssi;
        this.wifiInfo = wifiInfo;
    }

    public int getRssi() {
        return rssi;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }
}
