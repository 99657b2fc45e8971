package com.lanrolin.otto.model;

import android.net.wifi.WifiInfo;

/**
 * The Wi-Fi connection changed. getConnectionState() carries the state: 0 connected, 1 connecting,
 * 2 disconnected.
 */
public class WifiInfoEvent {

    private final int connectionState;
    private final WifiInfo wifiInfo;

    public WifiInfoEvent(int connectionState, WifiInfo wifiInfo) {
        this.connectionState = connectionState;
        this.wifiInfo = wifiInfo;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }
}
