/*
 * Creates WifiManageService with Robolectric, feeds it system broadcasts, start intents, bus
 * requests and Messenger messages, and checks what comes back. The test object subscribes to every
 * event type the service posts and appends them to one list in arrival order, so assertions remove
 * from the front to check both kind and order. setUp creates a fresh service and tearDown destroys
 * it. Each broadcast is followed by idling the main looper, so receivers have run before the next
 * assertion. Work done off the main thread is polled with ServiceTestSupport.await.
 */
package com.lanrolin.services;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.AvailableWifiOtto;
import com.lanrolin.otto.model.LocationEvent;
import com.lanrolin.otto.model.RequestLocationEvent;
import com.lanrolin.otto.model.ScanResultListEvent;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.otto.model.WifiStateEvent;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.process.RunningAppTask;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background service: Wi-Fi broadcasts and location requests become bus events; bound clients get answers. */
@RunWith(RobolectricTestRunner.class)
public class WifiManageServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bus events of all subscribed types in arrival order; tests take them from index 0 or read
     * the last one.
     */
    private final List<Object> events = new ArrayList<>();
    private ServiceController<WifiManageService> controller;

    /**
     * Otto finds handlers by parameter type, so each event class needs its own method; all of them
     * feed the same list.
     */
    @Subscribe public void on(WifiDisabledEvent e) { events.add(e); }
    @Subscribe public void on(ScanResultsEvent e) { events.add(e); }
    @Subscribe public void on(WifiInfoEvent e) { events.add(e); }
    @Subscribe public void on(WifiStateEvent e) { events.add(e); }
    @Subscribe public void on(LocationEvent e) { events.add(e); }
    @Subscribe public void on(ScanResultListEvent e) { events.add(e); }
    @Subscribe public void on(AvailableWifiOtto e) { events.add(e); }

    @Before
    public void setUp() {
        // Reset before the service is created, so it builds its singletons against this test's
        // application.
        ServiceTestSupport.resetSingletons();
        controller = Robolectric.buildService(WifiManageService.class).create();
        // Registering after create misses what the service posted while starting. The clear then
        // drops whatever registration delivered, since Otto calls a matching producer at once on
        // register.
        BusProvider.getBus().register(this);
        events.clear();
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(this);
        controller.destroy();
    }

    private void broadcast(Intent intent) {
        // Delivery is queued on the main looper; idle runs the receivers before the caller
        // asserts.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsWifiScanConnectionAndLocationEvents() throws Exception {
        // Creating the service also queued a start of PhoenixService.
        assertEquals(PhoenixService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A disabled state broadcast gives a WifiDisabledEvent as the next event.
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertTrue(events.remove(0) instanceof WifiDisabledEvent);

        ScanResult scan = new ScanResult();
        scan.SSID = "Cafe Corner";
        scan.BSSID = "a4:2b:b0:10:00:01";
        // Scan results come from the shadow WifiManager, and the event carries them as read when
        // the broadcast arrives.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scan));
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertEquals("Cafe Corner", ((ScanResultsEvent) events.remove(0)).getScanResults().get(0).SSID);

        // The SSID is in quotes as the system reports it; the BSSID matches the scan entry.
        WifiInfo info = ServiceTestSupport.connectWifi("\"Cafe Corner\"", "a4:2b:b0:10:00:01");
        Intent networkState = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected());
        broadcast(networkState);
        // A connected network state gives two events in order: the state, then a WifiInfoEvent
        // with connection state 0 and the connected BSSID.
        assertEquals(NetworkInfo.DetailedState.CONNECTED, ((WifiStateEvent) events.remove(0)).getDetailedState());
        WifiInfoEvent state = (WifiInfoEvent) events.remove(0);
        assertEquals(0, state.getConnectionState());
        assertEquals(info.getBSSID(), state.getWifiInfo().getBSSID());
        // The same state again is a step, not a new connection.
        broadcast(networkState);
        // Only the WifiStateEvent follows; no second WifiInfoEvent is posted.
        assertEquals(1, events.size());
        assertTrue(events.remove(0) instanceof WifiStateEvent);

        // Fine location is granted and the network provider enabled. The last known location is a
        // bare Location, at latitude and longitude 0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
        // The request goes in over the bus. simulateLocation then reports a fix at 19.07, 72.87,
        // and idling delivers it.
        BusProvider.getBus().post(new RequestLocationEvent());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(19.07);
        fix.setLongitude(72.87);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // One answer a request, the fresh fix: the map asks again after each answer.
        assertEquals(1, events.size());
        assertEquals(19.07, ((LocationEvent) events.get(0)).getLocation().getLatitude(), 1e-9);
        // The latitude is also stored in preferences, as the string "19.07".
        assertEquals("19.07", AppPreferences.getLatitude(app));
    }

    @Test
    public void aScanWithANetworkTheAppCanJoinRemindsOfIt() throws Exception {
        // Wi-Fi is on with a saved WPA-PSK network "Office". The scan lists Neighbour first and
        // Office second, both WPA2-PSK, and the reminder is expected to name Office, the saved
        // one.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration own = new WifiConfiguration();
        own.SSID = "\"Office\"";
        own.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifi.addNetwork(own);
        ScanResult office = new ScanResult(), neighbour = new ScanResult();
        office.SSID = "Office";
        office.BSSID = "00:11:22:33:44:07";
        neighbour.SSID = "Neighbour";
        neighbour.BSSID = "00:11:22:33:44:06";
        office.capabilities = neighbour.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Arrays.asList(neighbour, office));
        // The reminder is set to show only over the launcher; the app's own screen is in front.
        AppPreferences.setAvailableLauncher(app, true);
        // RunningAppTask's static currentPkg is written directly, so the service sees this app as
        // the one in front.
        ReflectionHelpers.setStaticField(RunningAppTask.class, "currentPkg", app.getPackageName());
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The event is posted after background work, so the last event is polled. It names Office,
        // and notification 102 stays absent.
        ServiceTestSupport.await(() -> events.get(events.size() - 1) instanceof AvailableWifiOtto);
        assertEquals("Office", ((AvailableWifiOtto) events.get(events.size() - 1)).getWifiModel().getScanResult().SSID);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(102));

        // With the launcher's package in front, the same scan also posts notification 102.
        ReflectionHelpers.setStaticField(RunningAppTask.class, "currentPkg", ReflectionHelpers.getStaticField(RunningAppTask.class, "launcherPkg"));
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ServiceTestSupport.await(() -> shadowOf(notifications).getNotification(102) != null);
        // The PendingIntent keeps the intent it wraps; its one_key_connect extra carries an
        // AvailableWifiOtto naming Office.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(102).contentIntent).getSavedIntent();
        assertEquals("Office", ((AvailableWifiOtto) tap.getParcelableExtra("one_key_connect")).getWifiModel().getScanResult().SSID);
    }

    /**
     * A Wi-Fi NetworkInfo that is connected in both detailed and coarse state, shared by the
     * connection tests.
     */
    private static NetworkInfo connected() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void listPageGetsTheCurrentResultsAndATypedPasswordIsKeptWhenItsNetworkConnects() throws Exception {
        ScanResult scan = new ScanResult();
        scan.SSID = "Cafe Corner";
        scan.BSSID = "a4:2b:b0:10:00:01";
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scan));
        // onStartCommand is called directly, with no intent queue. Flag 5 asks for the current
        // scan list, and the event is already there, with no idle needed.
        controller.get().onStartCommand(new Intent().putExtra("flag", 5), 0, 1);
        assertEquals(1, ((ScanResultListEvent) events.remove(0)).getScanResults().size());

        WifiInfoModel model = new WifiInfoModel();
        model.setScanResult(scan);
        // Flag 6, with type 3, netId 7, the chosen network, the typed password and startTime 1, is
        // sent before the connection. The password is expected in the database once that network
        // reports connected.
        Intent typed = new Intent().putExtra("flag", 6).putExtra("type", 3).putExtra("netId", 7)
                .putExtra("wifimodel", model).putExtra("pwd", "secret123").putExtra("startTime", 1L);
        controller.get().onStartCommand(typed, 0, 2);
        ServiceTestSupport.connectWifi("\"Cafe Corner\"", scan.BSSID);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected()));
        final WifiDatabaseHelper db = WifiDatabaseHelper.getInstance(app);
        // The row is written in the background, so the database is polled by BSSID and SSID;
        // CommUtil.getPwd then reads the password back from it.
        ServiceTestSupport.await(() -> db.getExistWifi(scan.BSSID, scan.SSID) != null);
        assertEquals("secret123", CommUtil.getPwd(db.getExistWifi(scan.BSSID, scan.SSID)));
    }

    @Test
    public void answersBoundClientsAndChecksTheInternet() throws Exception {
        // Stub HTTP server on a free port (port 0). Its base URL goes into the constant
        // preferences' url_debug so the service's internet check calls it, and the finally block
        // stops it even when an assertion fails.
        StubServer server = new StubServer(0).start();
        try {
            app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
            final List<Integer> replies = new ArrayList<>();
            // Replies arrive on the main looper, and the handler records each message's what in
            // order.
            Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    replies.add(msg.what);
                }
            });
            // The binder from onBind, wrapped in a Messenger, is the service's side. Messages sent
            // through it are handled on the main looper, hence the idle after each send.
            Messenger service = new Messenger(controller.get().onBind(new Intent(app, WifiManageService.class).putExtra("data", "test")));
            // What 0 with replyTo registers the client; the service answers 0.
            Message register = Message.obtain(null, 0);
            register.replyTo = client;
            service.send(register);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList(0), replies);

            // What 2 asks for an internet check; with no Wi-Fi connection the service answers 4.
            Message check = Message.obtain(null, 2);
            service.send(check);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(4, (int) replies.get(1)); // no Wi-Fi connection

            ServiceTestSupport.connectWifi("\"Cafe Corner\"", "a4:2b:b0:10:00:01");
            // No Network objects: the check goes out without binding to Wi-Fi, which the JVM cannot do.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
            // With Wi-Fi connected, the check goes to the stub server off the main thread, so
            // replies are polled until there are four: 1 and then 2 follow the earlier two. The
            // result is stored as public verify info with state 1 and the SSID without quotes.
            service.send(Message.obtain(null, 2));
            ServiceTestSupport.await(() -> replies.size() == 4);
            assertEquals(1, (int) replies.get(2));
            assertEquals(2, (int) replies.get(3));
            assertEquals(1, AppPreferences.getPublicVerifyInfo(app).getState());
            assertEquals("Cafe Corner", AppPreferences.getPublicVerifyInfo(app).getSsid());
        } finally {
            server.stop();
        }
    }
}
