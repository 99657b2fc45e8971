package com.lanrolin.reveivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanrolin.utils.Logger;
import com.lanrolin.utils.WifiBroadcastManager.WifiEventListener;

/**
 * Connection of the Wi-Fi client. Each network state change is reduced to 0 connected,
 * 1 connecting, 2 disconnected and handed to onWifiStateChanged; only when the listener takes it
 * as a change do onWifiConnected / onWifiDisconnected follow. With detailedStates set, every step
 * (network and supplicant states) also goes to onConnectionStateChanged; a failed authentication
 * is reported as DetailedState.FAILED.
 */
public class WifiConnectReceiver extends BroadcastReceiver {
    private WifiEventListener listener;
    private boolean detailedStates;

    public WifiConnectReceiver(WifiEventListener listener, boolean detailedStates) {
        this.listener = listener;
        this.detailedStates = detailedStates;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            if (!detailedStates) {
                return;
            }
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                listener.onConnectionStateChanged(NetworkInfo.DetailedState.FAILED, wifiInfo);
                return;
            }
            SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            if (supplicantState != null) {
                listener.onConnectionStateChanged(WifiInfo.getDetailedStateOf(supplicantState), wifiInfo);
            }
            return;
        }
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo == null) {
            return;
        }
        NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
        Logger.debug("WifiConnectReceiver", "network state = " + detailedState);
        if (detailedStates) {
            listener.onConnectionStateChanged(detailedState, wifiInfo);
        }
        int state;
        if (networkInfo.isConnected()) {
            state = 0;
        } else if (networkInfo.isConnectedOrConnecting()) {
            state = 1;
        } else {
            state = 2;
        }
        if (listener.onWifiStateChanged(state, wifiInfo)) {
            if (state == 0) {
                listener.onWifiConnected();
            } else if (state == 2) {
                listener.onWifiDisconnected();
            }
        }
    }
}
