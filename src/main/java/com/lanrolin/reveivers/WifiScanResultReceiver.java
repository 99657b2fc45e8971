package com.lanrolin.reveivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.lanrolin.utils.WifiBroadcastManager.WifiEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A scan finished (SCAN_RESULTS_AVAILABLE_ACTION): the listener gets the results the platform
 * holds now, an empty list when it holds none.
 */
public class WifiScanResultReceiver extends BroadcastReceiver {
    private WifiEventListener listener;

    public WifiScanResultReceiver(WifiEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        listener.onScanResultsAvailable(results == null ? new ArrayList<ScanResult>() : results);
    }
}
