/*
 * Mirrors the global Wi-Fi-on setting into AppPreferences whenever the observed content changes,
 * then refreshes the app notification. onChange runs on the thread of the Handler passed to
 * ContentObserver.
 */
package com.lanrolin.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.NotificationHelper;

public class WifiContentObserver extends ContentObserver {
    private Context context;
    private Handler handler;

    public WifiContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // WIFI_ON is read as a string, and only the exact value "1" counts as enabled. "0", any
        // other value, or null from a missing setting stores false.
        String tmpS = Settings.Global.getString(context.getContentResolver(), Settings.Global.WIFI_ON);
        AppPreferences.setWifiStateEnabled(context, "1".equals(tmpS));
        NotificationHelper.getInstance(context).showSettleNotification();
        Log.e("WIFIContentObserver", " wifi on database has change   " + AppPreferences.isWifiStateEnabled(context) + "   tmpS   " + tmpS);
    }
}
