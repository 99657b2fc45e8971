/*
 * Each case joins one open network through join(). join starts MainActivity with a single scan
 * result, marks the app as the task in front, tells the local server which portal to answer as,
 * and broadcasts the connection. awaitSms then starts AutoVerifyService from the intent the app
 * issued and waits for the portal's SMS. receiveSms delivers that SMS as a system broadcast built
 * by pdu(). The server, bound services and activity are created per case and torn down after it,
 * and the cases check the portal, the saved verify state, the header state and the list row.
 */
package com.lanrolin.wifilist;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Telephony;

import com.lanrolin.R;
import com.lanrolin.activities.H5Activity_;
import com.lanrolin.activities.MainActivity;
import com.lanrolin.autoverify.AutoVerifyService;
import com.lanrolin.interfaces.WifiInfoWindowsStatus.ConnectionState;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static com.lanrolin.services.ServiceTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Captive portals joined from the Wi-Fi list page as the app opens it: the connection's internet
 * check finds the portal, the automatic login runs through AutoVerifyService with the code that
 * arrives by SMS, against the stand-in portals (reached through url_debug).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<MainActivity> controller;
    /**
     * Set only by awaitSms, so it stays null in cases where the portal offers no automatic login.
     */
    private ServiceController<AutoVerifyService> service;
    private WifiListFragment list;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; url_debug carries its address and is written
        // with commit, so it is stored before the app starts.
        server = new StubServer(0).start();
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        ServiceTestSupport.resetSingletons();
        ServiceTestSupport.bindWifiManageService();
        AppPreferences.setDevicePhoneNumber(app, "9876543210");
        ServiceTestSupport.enableAccessibilityService();
    }

    @After
    public void tearDown() {
        // service is null when awaitSms never ran.
        if (service != null) {
            service.destroy();
        }
        controller.pause().stop().destroy();
        ServiceTestSupport.destroyBoundServices();
        server.stop();
    }

    /** The list page, in front, shows the open network; the device then joins it and the system says so. */
    private void join(String hotspot, String ssid) throws Exception {
        // Open capabilities only. % binds before +, so the BSSID's last digit is the name length
        // mod 10: "Ozone Free WiFi" (15) gives 00:11:22:33:44:55, and "Cafe Open" (9) gives
        // 00:11:22:33:44:59.
        ScanResult scan = WifiListPageTest.scan(ssid, "00:11:22:33:44:5" + ssid.length() % 10, "[ESS]", -50);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (android.support.v4.app.Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof WifiListFragment) {
                list = (WifiListFragment) page;
            }
        }
        // Waits until the list is filled and its first row names this network before the
        // connection is faked.
        await(() -> list.listView.getAdapter() != null && row().startsWith(ssid));
        // A running task with MainActivity on top makes the activity manager report the app as in
        // front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Chooses which portal the server answers as, before any connection check reaches it.
        server.portal.join(hotspot);
        // The SSID is quoted, as WifiInfo reports it.
        ServiceTestSupport.connectWifi("\"" + ssid + "\"", scan.BSSID);
        // No Network objects: checks go out without binding to Wi-Fi, which the JVM cannot do.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // A connected Wi-Fi NetworkInfo goes out in the state-change broadcast; one second of
        // main-looper time then runs the posted and delayed work it starts.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The list's one row: its name and state. */
    private String row() {
        List<String> rows = WifiListPageTest.rows(list);
        // An empty list gives "", so a caller's startsWith check fails instead of throwing.
        return rows.isEmpty() ? "" : rows.get(0);
    }

    /** Plays the system's part: the login service runs until the portal has sent its SMS. */
    private String awaitSms() throws Exception {
        Intent start = null;
        // The last matching started intent wins; the service is then built from it and started
        // with flags 0 and start id 1, as the system would.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (AutoVerifyService.class.getName().equals(started.getComponent().getClassName())) {
                start = started;
            }
        }
        service = Robolectric.buildService(AutoVerifyService.class, start).create().startCommand(0, 1);
        await(() -> server.portal.lastSms() != null);
        // The portal's answer to the SMS request comes right after the SMS.
        Thread.sleep(200);
        // Runs what the service posted to the main thread before the SMS text is handed back.
        shadowOf(getMainLooper()).idle();
        return server.portal.lastSms();
    }

    private void receiveSms(String text) {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("5566", text)}).putExtra("format", "3gpp");
        // Sent ordered, like a real SMS broadcast, with sender 5566 and the 3gpp format the pdus
        // are read with.
        app.sendOrderedBroadcast(sms, null);
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    public static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // The sender length counts digits, not bytes.
        out.write(from.length());
        out.write(0x81);
        // Digits go two to a byte, the first in the low nibble, and an odd count pads the last
        // high nibble with 0xF; "5566" gives 0x55 0x66, and "123" would give 0x21 0xF3.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (from.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x08);
        byte[] time = {0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00};
        out.write(time, 0, time.length);
        // UTF-16BE gives two bytes per character here; write keeps only the low eight bits of the
        // length, so the body must stay within 255 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /**
     * After the code SMS the header must reach ConnectPublicComplete, the portal must count the
     * device online, the row must read connected, and no other activity may have started; peek
     * leaves the queue untouched.
     */
    @Test
    public void ozonePortalSignsInWithTheSmsCodeAndShowsOnline() throws Exception {
        join("ozone", "Ozone Free WiFi");
        receiveSms(awaitSms());
        await(() -> list.infoWindowsView.getCurrentState() == ConnectionState.ConnectPublicComplete);
        assertTrue(server.portal.isOnline());
        assertEquals("Ozone Free WiFi:" + app.getString(R.string.wl_connected), row());
        assertNull("no manual sign-in page over the automatic one", shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefusedAndShown() throws Exception {
        join("railwire", "RailWire Wi-Fi");
        String sms = awaitSms();
        // All digits in the SMS are taken as the code, so the message must hold no other digits;
        // the swap picks 2222 when the code is 1111, so the code sent always differs.
        String code = sms.replaceAll("\\D", "");
        receiveSms(sms.replace(code, code.equals("1111") ? "2222" : "1111"));
        // Waits for the tracker's result event with type -3 in the log; after it the portal stays
        // offline, the saved verify state is -1, and the row reads no internet access.
        await(() -> ShadowLog.getLogsForTag("FlurryTracker").stream().anyMatch(item -> item.msg.equals("event auto_verify_result type=-3")));
        assertFalse(server.portal.isOnline());
        assertEquals(-1, AppPreferences.getPublicVerifyInfo(app).getState());
        assertEquals(ConnectionState.ConnectPublicUnVerifyMatched, list.infoWindowsView.getCurrentState());
        assertEquals("RailWire Wi-Fi:" + app.getString(R.string.wl_no_internet_access), row());
    }

    @Test
    public void portalWithoutAutoLoginOpensTheVerifyPage() throws Exception {
        join("joispot", "Cafe Open");
        // With no automatic login the H5Activity_ verify page must open, and the header must stay
        // unverified.
        await(() -> {
            Intent page = shadowOf(app).peekNextStartedActivity();
            return page != null && H5Activity_.class.getName().equals(page.getComponent().getClassName());
        });
        assertEquals(ConnectionState.ConnectPublicUnVerify, list.infoWindowsView.getCurrentState());
    }
}
