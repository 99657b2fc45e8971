package com.lanrolin.reveivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * SIM card changes: the listener learns whether a ready SIM is in the phone now.
 */
public class SIMValidReceiver extends BroadcastReceiver {
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    private SimStateListener listener;

    public SIMValidReceiver(SimStateListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ACTION_SIM_STATE_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        listener.onSimStateChanged(tm.getSimState() == TelephonyManager.SIM_STATE_READY);
    }

    public interface SimStateListener {
        void onSimStateChanged(boolean hasValidSim);
    }
}
