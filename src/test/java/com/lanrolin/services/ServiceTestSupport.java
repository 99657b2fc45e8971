/*
 * Helpers shared by the service and screen tests. resetSingletons nulls the app's static
 * singletons and empties the Otto bus registries through reflection. FreshProcess runs it before
 * each application is created, after shutting down the previous test's HTTP client, and tests also
 * call it in setUp. bindWifiManageService keeps every controller it makes in a static list until
 * destroyBoundServices destroys them, so a test that binds must call that in tearDown.
 * connectWifi, enableAccessibilityService and await change or poll the Robolectric shadow state of
 * the current application.
 */
package com.lanrolin.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import com.lanrolin.otto.BusProvider;
import com.lanrolin.utils.AppState;
import com.lanrolin.utils.AppUpgrader;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.HotspotManager;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.NotificationHelper;
import com.lanrolin.utils.SpeedMeasureUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.http.ReinforcedHttpClient;
import com.talbenix.sdk.internal.fancache.NativeAdCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's singletons made anew for each test's application, and a Wi-Fi connection. */
public class ServiceTestSupport {

    /**
     * Controllers made by bindWifiManageService, held until destroyBoundServices. The list is
     * static, so one a test leaves behind carries into the next test.
     */
    private static final List<ServiceController<WifiManageService>> bound = new ArrayList<>();

    /**
     * What a new process starts without: the singletons bound to an earlier test's application or
     * settings (the ad cache keeps its first caller's), the fast-click timer, the foreground flag,
     * the journey's events, and the bus registrations of screens and services an earlier test left
     * alive (the bus is a static final: they are dropped).
     */
    public static void resetSingletons() {
        // Fields are set by name, so a renamed field makes the reflection call throw instead of
        // being skipped silently.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiManagerHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiDatabaseHelper.class, "instance", null);
        // WifiDatabaseHelper keeps its own context as well, cleared with the instance so neither
        // points at the earlier application.
        ReflectionHelpers.setStaticField(WifiDatabaseHelper.class, "appContext", null);
        ReflectionHelpers.setStaticField(HotspotManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AppUpgrader.class, "instance", null);
        ReflectionHelpers.setStaticField(SpeedMeasureUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(NativeAdCache.class, "instance", null);
        ReflectionHelpers.setStaticField(FastClickUtil.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(FastClickUtil.class, "lastClickId", 0);
        AppState.foreground = false;
        LogUploader.events.clear();
        // The event type and start time go back to an empty string and 0.
        LogUploader.eventType = "";
        LogUploader.startTime = 0;
        // Otto keeps subscribers and producers in these two maps. Clearing them unregisters
        // everything without needing the objects, which is why callers register only after this
        // call.
        for (String registry : new String[]{"handlersByType", "producersByType"}) {
            ReflectionHelpers.<java.util.Map<?, ?>>getField(BusProvider.getBus(), registry).clear();
        }
        // Only the calling thread's queue of undelivered events is emptied, because the field is a
        // ThreadLocal.
        ReflectionHelpers.<ThreadLocal<Collection<?>>>getField(BusProvider.getBus(), "eventsToDispatch").get().clear();
    }

    /** Run by Robolectric before each test's application is made (META-INF/services). */
    public static class FreshProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            // The static instance survives from the previous test in this JVM; null means no test
            // has used it yet.
            ReinforcedHttpClient http = ReflectionHelpers.getStaticField(ReinforcedHttpClient.class, "instance");
            if (http != null) {
                // The earlier test's client: its server is gone, so are its idle connections and threads.
                OkHttpClient client = ReflectionHelpers.getField(http, "client");
                ConnectionPool pool = client.connectionPool();
                // Closing the idle connections first leaves the pool empty, so the cleanup thread
                // woken next finds nothing to wait for.
                pool.evictAll();
                synchronized (pool) {
                    pool.notifyAll(); // its cleanup thread waits on it, and ends once the pool is empty
                }
                // The dispatcher's executor accepts no new calls and its threads end once idle;
                // calls already running are not interrupted.
                client.dispatcher().executorService().shutdown();
                // Cleared so the next access builds a new client for this test.
                ReflectionHelpers.setStaticField(ReinforcedHttpClient.class, "instance", null);
            }
            // Runs before the new application exists, so nothing from the earlier test is
            // reachable while it starts up.
            resetSingletons();
        }
    }

    /**
     * Screens bind WifiManageService; Robolectric hands them a null binder unless one is registered,
     * so this creates the real service and registers its Messenger binder.
     */
    public static WifiManageService bindWifiManageService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate; the controller is kept so the service can be destroyed later.
        ServiceController<WifiManageService> controller = Robolectric.buildService(WifiManageService.class).create();
        bound.add(controller);
        WifiManageService service = controller.get();
        // Must run before a screen binds, since binds made earlier got the null binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WifiManageService.class),
                service.onBind(new Intent()));
        return service;
    }

    /** Destroys the services bindWifiManageService made, as the system does once nothing is bound. */
    public static void destroyBoundServices() {
        for (ServiceController<WifiManageService> controller : bound) {
            controller.destroy();
        }
        bound.clear();
    }

    /** The user turns the app's accessibility service (as the manifest declares it) on in the system settings. */
    public static void enableAccessibilityService() {
        Application app = RuntimeEnvironment.getApplication();
        // Looks up the app's own services that answer the accessibility interface; get(0) takes
        // the first and throws if the manifest declares none.
        ResolveInfo declared = app.getPackageManager().queryIntentServices(new Intent(AccessibilityService.SERVICE_INTERFACE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0);
        // Built from that ResolveInfo through a reflective constructor call, so the info carries
        // the declared component.
        AccessibilityServiceInfo info = ReflectionHelpers.callConstructor(AccessibilityServiceInfo.class,
                ClassParameter.from(ResolveInfo.class, declared), ClassParameter.from(Context.class, app));
        // The shadow manager then reports this one service as enabled, replacing any earlier list.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    /**
     * Turns Wi-Fi on and reports a connection to the given SSID and BSSID at address 192.168.1.20.
     * Callers pass the SSID in quotes, the form WifiInfo uses for UTF-8 names. The info that was
     * set on the manager is returned.
     */
    public static WifiInfo connectWifi(String ssid, String bssid) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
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
        // The condition is checked before each round; a round runs queued main-looper tasks, then
        // sleeps 10 ms so background threads move on. 1000 rounds give the 10 s, plus idle time.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more so a condition met in the last round still passes; otherwise the test
        // fails with "timed out".
        assertTrue("timed out", condition.call());
    }
}
