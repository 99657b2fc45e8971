package com.lanrolin.reveivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.lanrolin.utils.Logger;
import com.lanrolin.utils.WifiBroadcastManager.WifiEventListener;

/**
 * Wi-Fi switched on or off (WIFI_STATE_CHANGED_ACTION). The enabling and disabling steps in between
 * are not passed on.
 */
public class WifiStateReceiver extends BroadcastReceiver {
    private WifiEventListener listener;

    public WifiStateReceiver(WifiEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        Logger.debug("WifiStateReceiver", "wifi state = " + state);
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            listener.onWifiEnabled();
        } else if (state == WifiManager.WIFI_STATE_DISABLED) {
            listener.onWifiDisabled();
        }
    }
}
