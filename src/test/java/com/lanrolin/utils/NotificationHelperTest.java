package com.lanrolin.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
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
import org.robolectric.util.ReflectionHelpers;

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
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    @Before
    public void setUp() throws Exception {
        ServiceTestSupport.resetSingletons();
        // A refresh within 500 ms of the last tap or refresh leaves the buttons out.
        ReflectionHelpers.setStaticField(FastClickUtil.class, "lastClickTime", 0L);
        AppPreferences.setFirstLaunch(app, false);
        ServiceTestSupport.connectWifi("\"Cafe Corner\"", "a4:2b:b0:10:00:01");
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        telephony.setDataEnabled(true);
    }

    @Subscribe
    public void on(GprsChangeEvent event) {
        events.add(event);
    }

    @Test
    public void showsTodaysTrafficAndSsidAndItsButtonsToggleWifiAndData() throws Exception {
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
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
        content.findViewById(R.id.ivWifiSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

        // The data button toggles mobile data only with a ready SIM (else it opens the settings).
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        Thread.sleep(600);
        NotificationHelper.getInstance(app).showSettleNotification();
        content = shadowOf(manager).getNotification(101).contentView.apply(app, new FrameLayout(app));
        content.findViewById(R.id.ivDatausage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(telephony.isDataEnabled());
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
