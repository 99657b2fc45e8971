/*
 * Launches the connect screens directly with the extras the Wi-Fi list sends. The tests check how
 * each screen configures Robolectric's WifiManager, which result it returns, and what it stores or
 * starts. setUp resets singletons, points the app at a fresh StubServer, and turns Wi-Fi on. It
 * also drops Wi-Fi networks from ConnectivityManager and creates WifiManageService, which turns
 * the broadcasts from joins into bus events. scan builds numbered results, configured finds a
 * network by its quoted SSID, and assertConnectResult checks the extras a finished screen hands
 * back.
 */
package com.lanrolin.activities.wificonnect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrolin.R;
import com.lanrolin.activities.FeelLuckyActivity_;
import com.lanrolin.db.LogWifi;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.services.WifiManageService;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connect screens, started with the extras the Wi-Fi list sends, on Robolectric's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {
    /**
     * A WPA2 personal capability string; "[ESS]" alone marks an open network.
     */
    private static final String PSK = "[WPA2-PSK-CCMP][ESS]";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private StubServer server;
    private ServiceController<WifiManageService> service;

    @Before
    public void setUp() throws Exception {
        ServiceTestSupport.resetSingletons();
        server = new StubServer(0).start();
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        // Wi-Fi is switched on so the screens can add and enable networks.
        wifi.setWifiEnabled(true);
        // Robolectric cannot open connections through a Network object: traffic takes the default route.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : connectivity.getAllNetworks()) {
            if (connectivity.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI) {
                shadowOf(connectivity).removeNetwork(network);
            }
        }
        // The service is only created, which is enough for it to handle the broadcasts sent by
        // joins.
        service = Robolectric.buildService(WifiManageService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    private static ScanResult scan(String ssid, String capabilities, int n) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // n must be one digit for the BSSID to stay a valid six-byte address; the signal level
        // also falls as n grows.
        r.BSSID = "a4:2b:b0:10:00:0" + n;
        r.capabilities = capabilities;
        r.level = -50 - n;
        r.frequency = 2412;
        return r;
    }

    /** The intent WifiListPresenterImpl builds for a tapped network. */
    private Intent listIntent(Class<?> screen, ScanResult r, int clickType) {
        WifiInfoModel model = new WifiInfoModel();
        model.setScanResult(r);
        Bundle bundle = new Bundle();
        bundle.putParcelable("WIFI_MODEL", model);
        // CLICK_TYPE is 0 for the connect screen and 4 for the password screen, and it comes back
        // as CONNECT_TYPE.
        bundle.putInt("CLICK_TYPE", clickType);
        bundle.putLong("lastScanTime", System.currentTimeMillis());
        bundle.putInt("CONNECT_SOURCE", 0);
        return new Intent(app, screen).putExtras(bundle);
    }

    /** The system reports the device on r (the background service turns it into bus events). */
    private void joins(ScanResult r) throws Exception {
        // The SSID is wrapped in quotes, the form WifiInfo reports.
        ServiceTestSupport.connectWifi("\"" + r.SSID + "\"", r.BSSID);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // Runs the queued receivers, so the service and screens see the connection before the test
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            // Configured SSIDs are stored in quotes. When no configuration matches, the method
            // returns null.
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        return null;
    }

    private static void assertConnectResult(Activity screen, int type, String ssid) throws Exception {
        // The result is set after an asynchronous bus event, so the test waits for the screen to
        // finish before reading the result.
        ServiceTestSupport.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals(type, data.getIntExtra("CONNECT_TYPE", -1));
        assertEquals(ssid, data.getStringExtra("CONNECT_SSID"));
        // CONNECT_RESULT 0 marks success.
        assertEquals(0, data.getIntExtra("CONNECT_RESULT", -1));
    }

    @Test
    public void connectScreenJoinsTheNetworkAndReturnsTheResult() throws Exception {
        ScanResult cafe = scan("Cafe Corner", "[ESS]", 1);
        shadowOf(wifi).setScanResults(Arrays.asList(cafe));
        WifiConnectActivity_ screen = Robolectric.buildActivity(WifiConnectActivity_.class,
                listIntent(WifiConnectActivity_.class, cafe, 0)).setup().get();
        // Opening the screen is enough to add and enable the open network.
        assertTrue(shadowOf(wifi).isNetworkEnabled(configured("Cafe Corner").networkId));
        joins(cafe);
        assertConnectResult(screen, 0, "Cafe Corner");

        // Back before a connection is a cancel.
        WifiConnectActivity_ again = Robolectric.buildActivity(WifiConnectActivity_.class,
                listIntent(WifiConnectActivity_.class, cafe, 0)).setup().get();
        // Back is fed through onKeyUp directly; before any connection it finishes the screen with
        // RESULT_CANCELED.
        again.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void passwordScreenConnectsWithTheTypedPasswordAndSharesIt() throws Exception {
        ScanResult home = scan("Home Net", PSK, 2);
        shadowOf(wifi).setScanResults(Arrays.asList(home));
        WifiPwdConnectActivity_ screen = Robolectric.buildActivity(WifiPwdConnectActivity_.class,
                listIntent(WifiPwdConnectActivity_.class, home, 4)).setup().get();
        EditText input = (EditText) screen.findViewById(R.id.edWifiEnterPwd);
        View connect = screen.findViewById(R.id.tvConnect);
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.btnWifiPwdVisible).performClick();
        assertTrue(input.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // Seven characters keeps Connect disabled and eleven enables it, consistent with WPA2's
        // eight-character minimum.
        input.setText("1234567");
        assertFalse(connect.isEnabled());
        input.setText("secret-pass");
        assertTrue(connect.isEnabled());
        connect.performClick();
        // The typed password is stored quoted as the pre-shared key.
        assertEquals("\"secret-pass\"", configured("Home Net").preSharedKey);

        joins(home);
        assertConnectResult(screen, 4, "Home Net");
        // After the join, the typed password is queued as a pending log entry to share.
        LogWifi logged = WifiDatabaseHelper.getInstance(app).getPendingLogWifis().get(0);
        assertEquals("Home Net", logged.getSsid());
        assertEquals("secret-pass", logged.getPassword());
    }

    @Test
    public void feelLuckyTriesTheFreeNetworksAndClosesThePasswordScreen() throws Exception {
        ScanResult home = scan("Home Net", PSK, 1);
        ScanResult locked = scan("Locked", PSK, 2);
        ScanResult free = scan("Free Spot", "[ESS]", 3);
        shadowOf(wifi).setScanResults(Arrays.asList(home, locked, free));
        WifiPwdConnectActivity_ pwd = Robolectric.buildActivity(WifiPwdConnectActivity_.class,
                listIntent(WifiPwdConnectActivity_.class, home, 4)).setup().get();
        // Deep connect starts FeelLucky for a result with request code 1 and the current SSID.
        pwd.findViewById(R.id.tvDeepConnect).performClick();
        ShadowActivity.IntentForResult started = shadowOf(pwd).getNextStartedActivityForResult();
        assertEquals(FeelLuckyActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals("Home Net", started.intent.getStringExtra("ssid"));

        FeelLuckyActivity_ lucky = Robolectric.buildActivity(FeelLuckyActivity_.class, started.intent).setup().get();
        ListView list = (ListView) lucky.findViewById(R.id.lvFeelLucky);
        // Of the three networks, only the open one is listed and tried.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(shadowOf(wifi).isNetworkEnabled(configured("Free Spot").networkId));
        joins(free);
        ServiceTestSupport.await(lucky::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(lucky).getResultCode());

        shadowOf(pwd).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Receiving RESULT_OK from FeelLucky closes the password screen too.
        assertTrue(pwd.isFinishing());
    }

    @Test
    public void virtualWifiPageLeadsToTheMap() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment listPage = new Fragment();
        // A hosted fragment lets the generated builder start the page for a result through the
        // host activity.
        host.getSupportFragmentManager().beginTransaction().add(listPage, "list").commitNow();
        VirtualWifiConnectActivity_.intent(listPage).startForResult(5);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;

        VirtualWifiConnectActivity_ page = Robolectric.buildActivity(VirtualWifiConnectActivity_.class, started).setup().get();
        assertFalse(AppPreferences.isVirtualFreeShowed(app));
        // After five seconds of looper time the failure view appears and the preference is set.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlWifiConnectFail).getVisibility());
        assertTrue(AppPreferences.isVirtualFreeShowed(app));
        page.findViewById(R.id.tvTurnToMap).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The result intent names the same component as the intent that started the page.
        assertEquals(started.getComponent(), shadowOf(page).getResultIntent().getComponent());
    }

    @Test
    public void refusedSavedPasswordIsEnteredAgain() throws Exception {
        ScanResult home = scan("Home Net", PSK, 4);
        shadowOf(wifi).setScanResults(Arrays.asList(home));
        WifiManagerHelper helper = WifiManagerHelper.getInstance(app);
        // A saved configuration with the old password exists before the screen opens, and the
        // screen enables it rather than adding a new one.
        int oldId = wifi.addNetwork(helper.createWifiConfig("Home Net", "old-password", PSK));
        WifiConnectActivity_ screen = Robolectric.buildActivity(WifiConnectActivity_.class,
                listIntent(WifiConnectActivity_.class, home, 0)).setup().get();
        assertTrue(shadowOf(wifi).isNetworkEnabled(oldId));

        // A supplicant disconnect with an authentication error is how the refused password is
        // reported.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(SystemPwdActivity_.class.getName(), again.getComponent().getClassName());

        SystemPwdActivity_ page = Robolectric.buildActivity(SystemPwdActivity_.class, again).setup().get();
        ((EditText) page.findViewById(R.id.edWifiEnterPwd)).setText("new-password");
        page.findViewById(R.id.tvConnect).performClick();
        assertEquals("\"new-password\"", configured("Home Net").preSharedKey);
        // Still one configuration, so the new password replaced the old entry rather than adding a
        // second.
        assertEquals(1, wifi.getConfiguredNetworks().size());
        Intent watch;
        // Skips earlier service starts until the one carrying flag 6.
        do {
            watch = shadowOf(app).getNextStartedService();
        } while (watch.getIntExtra("flag", -1) != 6);
        assertEquals(WifiManageService.class.getName(), watch.getComponent().getClassName());
        // That start asks WifiManageService for type 3 with the new password.
        assertEquals(3, watch.getIntExtra("type", -1));
        assertEquals("new-password", watch.getStringExtra("pwd"));
    }
}
