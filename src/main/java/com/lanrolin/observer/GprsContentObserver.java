/*
 * Observes a content URI and, on each change, refreshes the app notification and posts a
 * GprsChangeEvent to the bus from BusProvider. The Handler given to the constructor is passed to
 * ContentObserver, which dispatches onChange on that handler's thread. The notification update and
 * the bus post therefore run on that thread too.
 */
package com.lanrolin.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.utils.NotificationHelper;

public class GprsContentObserver extends ContentObserver {
    private Context context;
    private Handler handler;

    public GprsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Each change to the observed setting refreshes the notification and posts a
        // GprsChangeEvent to the bus.
        super.onChange(selfChange);
        NotificationHelper.getInstance(context).showSettleNotification();
        Log.e("GPRSContentObserver","gprs database has change");
        notifyGprsChanged();
    }

    private void notifyGprsChanged() {
        BusProvider.getBus().post(new GprsChangeEvent());
    }
}
