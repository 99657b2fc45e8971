package com.lanrolin.services;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lanrolin.utils.NotificationHelper;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's singletons made anew for each test's application, and a Wi-Fi connection. */
public class ServiceTestSupport {

    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiManagerHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiDatabaseHelper.class, "appContext", null);
    }

    /**
     * Screens bind WifiManageService; Robolectric hands them a null binder unless one is registered,
     * so this creates the real service and registers its Messenger binder.
     */
    public static WifiManageService bindWifiManageService() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManageService service = Robolectric.buildService(WifiManageService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WifiManageService.class),
                service.onBind(new Intent()));
        return service;
    }

    public static WifiInfo connectWifi(String ssid, String bssid) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wifi).setConnectionInfo(info);
        return info;
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
