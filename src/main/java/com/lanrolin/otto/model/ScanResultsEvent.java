package com.lanrolin.otto.model;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * A Wi-Fi scan finished.
 */
public class ScanResultsEvent {

    private final List<ScanResult> scanResults;

    public ScanResultsEvent(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }
}
