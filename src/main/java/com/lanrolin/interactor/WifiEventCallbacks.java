/*
 * Groups the listener interfaces that carry Wi-Fi events: radio and detailed network state with
 * the current WifiInfo, scan results, connect and disconnect reported as WifiInfoModel, the start
 * and stop of a connection process, and the set of known SSIDs.
 */
package com.lanrolin.interactor;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.lanrolin.model.WifiInfoModel;

import java.util.List;
import java.util.Set;

public interface WifiEventCallbacks {
    interface WifiStateCallback {
        void onWifiStateChanged(int state, WifiInfo info);
    }

    interface ScanResultsCallback {
        void onScanResults(List<ScanResult> results);
    }

    interface WifiInfoCallback {
        void onConnected(WifiInfoModel info);
        void onDisconnected(WifiInfoModel savedInfo);
    }

    interface NetworkStateCallback {
        void onNetworkStateChanged(NetworkInfo.DetailedState state, WifiInfo info);
    }

    interface ConnectionCallback {
        void onStarted();
        void onStopped();
    }

    interface KnownSsidsCallback {
        void onKnownSsids(Set<String> ssids);
    }
}
