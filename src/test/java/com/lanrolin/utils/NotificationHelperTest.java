package com.lanrolin.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.db.FlowRecord;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The persistent notification: content, its Wi-Fi and mobile-data buttons, its observers. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ServiceTestSupport.resetSingletons();
        AppPreferences.setFirstLaunch(app, false);
        ServiceTestSupport.connectWifi("\"Cafe Corner\"", "a4:2b:b0:10:00:01");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setDataEnabled(true);
    }

    @Subscribe
    public void on(GprsChangeEvent event) {
        events.add(event);
    }

    private static PendingIntent button(Context context, int requestCode) {
        Intent intent = new Intent("com.notifications.intent.action.connect").setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
    }

    @Test
    public void showsTodaysTrafficAndSsidAndItsButtonsToggleWifiAndData() throws Exception {
        long now = System.currentTimeMillis();
        WifiDatabaseHelper.getInstance(app).saveFlowMonitor(new FlowRecord(null, 0L, 0L, 0L, 2048L,
                TimeUtils.toDayString(now), TimeUtils.formatMonth(now), true));
        NotificationHelper.getInstance(app).showSettleNotification();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(101);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Cafe Corner", ((TextView) content.findViewById(R.id.tvWifiName)).getText().toString());
        assertEquals("2.0", ((TextView) content.findViewById(R.id.tvFlowCount)).getText().toString());
        assertEquals("KB", ((TextView) content.findViewById(R.id.tvUnit)).getText().toString());

        Thread.sleep(600); // taps closer than 500 ms to the last one count as one
        button(app, 20).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

        button(app, 30).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
    }

    @Test
    public void observersWatchTheGlobalSettingsWhereWifiAndMobileDataLive() {
        NotificationHelper.getInstance(app);
        ContentResolver resolver = app.getContentResolver();
        assertEquals(1, shadowOf(resolver).getContentObservers(Settings.Global.getUriFor(Settings.Global.WIFI_ON)).size());
        BusProvider.getBus().register(this);
        try {
            resolver.notifyChange(Settings.Global.getUriFor("mobile_data"), null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, events.size());
        } finally {
            BusProvider.getBus().unregister(this);
        }
    }
}
