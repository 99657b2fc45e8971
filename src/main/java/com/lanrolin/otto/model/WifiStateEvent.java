package com.lanrolin.otto.model;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

/**
 * A step of the Wi-Fi connection (authenticating, obtaining an address, connected...).
 */
public class WifiStateEvent {

    private final NetworkInfo.DetailedState detailedState;
    private final WifiInfo wifiInfo;

    public WifiStateEvent(NetworkInfo.DetailedState detailedState, WifiInfo wifiInfo) {
        this.detailedState = detailedState;
        this.wifiInfo = wifiInfo;
    }

    public NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }
}
