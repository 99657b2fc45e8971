/*
 * Connects three Wi-Fi broadcast receivers to one caller-supplied listener through the stored
 * Context. registerWifiBroadCast saves the listener, then registers receivers for adapter state,
 * connection and supplicant changes, and scan results. unregisterWifiBroadCast removes whichever
 * receivers exist and nulls their fields. Each receiver is built lazily and is given the listener
 * when it is constructed, so calls should pair register then unregister on the same object.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanrolin.reveivers.WifiConnectReceiver;
import com.lanrolin.reveivers.WifiScanResultReceiver;
import com.lanrolin.reveivers.WifiStateReceiver;

import java.util.List;

public class WifiBroadcastManager {
    private Context context;
    private WifiEventListener listener;
    private WifiStateReceiver wifiStateReceiver;
    private WifiScanResultReceiver scanResultReceiver;
    private WifiConnectReceiver connectReceiver;

    public WifiBroadcastManager(Context context) {
        this.context = context;
    }

    /**
     * The listener must be stored before the register helpers run, because each new receiver is
     * built with the current field value. If receivers survive from an earlier register with no
     * unregister in between, they are reused with their old listener and registered again.
     */
    public void registerWifiBroadCast(WifiEventListener listener) {
        Logger.debug("WifiAdmin", "registerWifiBroadCast");
        this.listener = listener;
        registerWifiStateReceiver();
        registerWifiConnectReceiver();
        registerScanResultReceiver();
    }

    public void unregisterWifiBroadCast() {
        unregisterWifiStateReceiver();
        unregisterScanResultReceiver();
        unregisterWifiConnectReceiver();
    }

    private void registerWifiStateReceiver() {
        if (null == wifiStateReceiver) {
            wifiStateReceiver = new WifiStateReceiver(listener);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.setPriority(1000);
        context.registerReceiver(wifiStateReceiver, filter);
    }

    private void registerScanResultReceiver() {
        if (null == scanResultReceiver) {
            scanResultReceiver = new WifiScanResultReceiver(listener);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.setPriority(1000);
        context.registerReceiver(scanResultReceiver, filter);
    }

    private void registerWifiConnectReceiver() {
        if (null == connectReceiver) {
            connectReceiver = new WifiConnectReceiver(listener, true);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.setPriority(1000);
        context.registerReceiver(connectReceiver, filter);
    }

    /**
     * The field is nulled after unregistering, so a second unregister does nothing. The next
     * register then builds a fresh receiver with the listener current at that time.
     */
    private void unregisterWifiStateReceiver() {
        if (wifiStateReceiver != null) {
            context.unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }

    private void unregisterScanResultReceiver() {
        if (scanResultReceiver != null) {
            context.unregisterReceiver(scanResultReceiver);
            scanResultReceiver = null;
        }
    }

    private void unregisterWifiConnectReceiver() {
        if (connectReceiver != null) {
            context.unregisterReceiver(connectReceiver);
            connectReceiver = null;
        }
    }

    /**
     * Implemented by the caller of registerWifiBroadCast. One instance is shared by all three
     * receivers, so it must handle adapter, connection and scan events alike.
     */
    public interface WifiEventListener {
        void onWifiEnabled();

        void onWifiDisabled();

        void onWifiDisconnected();

        void onWifiConnected();

        void onScanResultsAvailable(List<ScanResult> scanResults);

        boolean onWifiStateChanged(int wifiState, WifiInfo wifiInfo);

        void onConnectionStateChanged(NetworkInfo.DetailedState detailedState, WifiInfo wifiInfo);
    }
}
