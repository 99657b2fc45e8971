package com.lanrolin.otto.model;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * The scan results handed over for the Wi-Fi info header.
 */
public class ScanResultListEvent {

    private final List<ScanResult> scanResults;

    public ScanResultListEvent(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }
}
