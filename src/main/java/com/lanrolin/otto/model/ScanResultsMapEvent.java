package com.lanrolin.otto.model;

import android.net.wifi.ScanResult;

import java.util.List;
import java.util.Map;

/**
 * Scan results grouped by SSID.
 */
public class ScanResultsMapEvent {

    private final Map<String, List<ScanResult>> results;

    public ScanResultsMapEvent(Map<String, List<ScanResult>> results) {
        this.results = results;
    }

    public Map<String, List<ScanResult>> getResults() {
        return results;
    }
}
