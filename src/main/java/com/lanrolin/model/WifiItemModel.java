/*
 * An immutable scan entry paired with the app's connect count and a signal level, all fixed at
 * construction.
 */
package com.lanrolin.model;

import android.net.wifi.ScanResult;

/**
 * A scanned network with its signal level and how often the app connected to it.
 */
public class WifiItemModel {

    private final ScanResult scanResult;
    /**
     * How often the app connected to this network, as given by the caller; nothing here counts it.
     */
    private final int connectCount;
    private final int signalLevel;

    public WifiItemModel(ScanResult scanResult, int connectCount, int signalLevel) {
        this.scanResult = scanResult;
        this.connectCount = connectCount;
        this.signalLevel = signalLevel;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public int getConnectCount() {
        return connectCount;
    }

    public int getSignalLevel() {
        return signalLevel;
    }
}
