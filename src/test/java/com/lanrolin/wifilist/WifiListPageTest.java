/*
 * Exercises the Wi-Fi list page inside a real MainActivity. Each case sets the shadow
 * WifiManager's scan results and connection, opens the activity with open(), and waits until the
 * list shows the expected rows. rows() unwraps the header adapter and renders each item as
 * "name:state", so order and state strings are compared as text. The server started in setUp
 * answers the app through the url_debug address. connectWith fakes a connection with a saved
 * verify state and returns the header's state. Dialogs, started activities and files are then
 * inspected to see what each tap or result did.
 */
package com.lanrolin.wifilist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.LuckyDrawActivity_;
import com.lanrolin.activities.MainActivity;
import com.lanrolin.activities.wificonnect.VirtualWifiConnectActivity_;
import com.lanrolin.activities.wificonnect.WifiConnectActivity_;
import com.lanrolin.adapter.WifiListAdapter2;
import com.lanrolin.interfaces.WifiInfoWindowsStatus.ConnectionState;
import com.lanrolin.model.PublicVerifyStateModel;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.services.WifiManageService;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static com.lanrolin.services.ServiceTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the Wi-Fi list page, hosted in MainActivity as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class WifiListPageTest {
    /**
     * Capability strings as scan results carry them: WPA for a network that needs a password, OPEN
     * for one with none.
     */
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]", OPEN = "[ESS]";
    private final Application app = RuntimeEnvironment.getApplication();
    private WifiManager wifi;
    private StubServer server;
    private MainActivity main;
    private ActivityController<MainActivity> controller;
    /**
     * The running WifiManageService, kept so a case can send it start commands directly.
     */
    private WifiManageService service;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0).start();
        // Written with commit before any activity starts, so the app reaches this server.
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        ServiceTestSupport.resetSingletons();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // bindService reaches the running service, as on a device
        service = ServiceTestSupport.bindWifiManageService();
    }

    @After
    public void tearDown() {
        // controller is null when a case failed before open().
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ServiceTestSupport.destroyBoundServices();
        server.stop();
    }

    /**
     * Also used by AutoLoginTest. All scans share one frequency, so only name, BSSID, capabilities
     * and level tell them apart.
     */
    static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        return result;
    }

    /**
     * Saves a WPA-PSK configuration under the quoted SSID and returns the id addNetwork gives; a
     * saved network's row shows as available.
     */
    private int configure(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return wifi.addNetwork(config);
    }

    private WifiListFragment open(ScanResult... scan) throws Exception {
        // Scan results are set before the activity is built, so the page's first read sees them;
        // idle runs work posted during setup.
        shadowOf(wifi).setScanResults(Arrays.asList(scan));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(getMainLooper()).idle();
        // The page is found among the support fragments; without it the case fails at once.
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof WifiListFragment) {
                return (WifiListFragment) page;
            }
        }
        throw new AssertionError("no Wi-Fi list page");
    }

    private static WifiListAdapter2 adapter(WifiListFragment list) {
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views exist;
        // callers make sure the adapter is set before this cast.
        return (WifiListAdapter2) ((HeaderViewListAdapter) list.listView.getAdapter()).getWrappedAdapter();
    }

    /** Each row: its name and state, "map" for the map row. */
    static List<String> rows(WifiListFragment list) {
        WifiListAdapter2 adapter = adapter(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated anew with no view to reuse; a row without a name view is the
            // map row.
            View row = adapter.getView(i, null, list.listView);
            TextView name = row.findViewById(R.id.tvWlName);
            rows.add(name == null ? "map" : name.getText() + ":" + ((TextView) row.findViewById(R.id.tvWlState)).getText());
        }
        return rows;
    }

    private String s(int id) {
        return app.getString(id);
    }

    private void awaitRows(final WifiListFragment list, final String text) throws Exception {
        // The adapter check comes first, so rows() never unwraps a missing adapter; matching the
        // joined text lets one "name:state" string check both parts of a row.
        await(() -> list.listView.getAdapter() != null && rows(list).toString().contains(text));
    }

    @Test
    public void scanShownFilteredAndMarked() throws Exception {
        configure("Office");
        // The device is on Home at BSSID 00:11:22:33:44:01, while Office only has a saved
        // configuration.
        WifiInfo home = ServiceTestSupport.connectWifi("\"Home\"", "00:11:22:33:44:01");
        WifiListFragment list = open(scan("Home", "00:11:22:33:44:02", WPA, -70), scan("Cafe Open", "00:11:22:33:44:03", OPEN, -60),
                scan("", "00:11:22:33:44:04", OPEN, -30), scan("SampleNet FreeWiFi", "00:11:22:33:44:05", OPEN, -55),
                scan("Neighbour", "00:11:22:33:44:06", WPA, -65), scan("Office", "00:11:22:33:44:07", WPA, -40),
                scan("Home", home.getBSSID(), WPA, -50));
        // Seven scan entries must give six rows: the nameless one is dropped, the two Home entries
        // share one row, and the map row is added, so 7 - 1 - 1 + 1 = 6.
        awaitRows(list, "Neighbour");
        List<String> rows = rows(list);
        // the connection first, then the free ones and the map row, then the rest; one row a name
        assertEquals(6, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Home:"));
        assertEquals(Arrays.asList("Office:" + s(R.string.wl_Available_safe), "SampleNet FreeWiFi:" + s(R.string.wl_web_verification), "map",
                "Cafe Open:" + s(R.string.wl_web_verification), "Neighbour:" + s(R.string.wl_need_pwd)), rows.subList(1, 6));
        // Home's state depends on the connection's internet check, so either text is accepted.
        assertTrue(rows.get(0).endsWith(s(R.string.wl_connected)) || rows.get(0).endsWith(s(R.string.wl_no_internet_access)));
        assertEquals(View.VISIBLE, list.listView.getVisibility());
    }

    @Test
    public void wifiOffShowsTheShutPageAndTheSwitchTurnsItOn() throws Exception {
        wifi.setWifiEnabled(false);
        WifiListFragment list = open(scan("Cafe Open", "00:11:22:33:44:03", OPEN, -60));
        // the page asks the service for the current results, which come while Wi-Fi is off
        service.onStartCommand(new Intent().putExtra("flag", 5), 0, 1);
        shadowOf(getMainLooper()).idle();
        // With Wi-Fi off, the shut layout covers the page and the list is invisible rather than
        // gone.
        assertEquals(View.VISIBLE, list.shutLayout.getVisibility());
        assertEquals(View.INVISIBLE, list.listView.getVisibility());

        // The switch only turns Wi-Fi on; the page changes layout after the state broadcast this
        // case sends, once the looper runs it.
        list.secondWifiSwitch.setChecked(true);
        assertTrue(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, list.shutLayout.getVisibility());
        assertEquals(View.VISIBLE, list.listView.getVisibility());
        awaitRows(list, "Cafe Open");
    }

    @Test
    public void findFreeWifiShowsTheSharedOnes() throws Exception {
        ServiceTestSupport.connectWifi("\"Home\"", "00:11:22:33:44:01");
        WifiListFragment list = open(scan("Home", "00:11:22:33:44:01", WPA, -40));
        awaitRows(list, "Home");
        // a new scan finds one the stand-in server holds a shared password for
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Cafe Corner", "a4:2b:b0:10:00:01", WPA, -50), scan("Home", "00:11:22:33:44:01", WPA, -40)));
        // The broadcast makes the page read the new results, where the new network at first needs
        // a password.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        awaitRows(list, "Cafe Corner:" + s(R.string.wl_need_pwd));
        // Tapping find asks the server, after which the network with a shared password shows as
        // available.
        list.stickyView.findViewById(R.id.llStickyFind).performClick();
        awaitRows(list, "Cafe Corner:" + s(R.string.wl_Available_safe));
        // the server places the device by the networks it knows: two others are around
        WifiListAdapter2 adapter = adapter(list);
        View map = null;
        // The last row with a map view is kept; if there is none, the later lookup fails on null.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.listView);
            map = row.findViewById(R.id.vMap) != null ? row : map;
        }
        assertEquals("2", ((TextView) map.findViewById(R.id.tvMapFreeNum)).getText().toString());
        // The distance goes through the item_map_around_meter format, so the comparison builds the
        // same string.
        assertEquals(app.getString(R.string.item_map_around_meter, "146"), ((TextView) map.findViewById(R.id.tvMapRoundMeter)).getText().toString());
    }

    @Test
    public void tappingANetworkOpensTheConnectScreenAndItsResultShowsTheSnackbar() throws Exception {
        // Both VIP names are given in one comma-separated value.
        AppPreferences.setVipSsids(app, "SampleNet FreeWiFi,Station Free WiFi");
        WifiListFragment list = open(scan("SampleNet FreeWiFi", "00:11:22:33:44:05", OPEN, -50), scan("Station Free WiFi", "00:11:22:33:44:08", OPEN, -60));
        awaitRows(list, "Station Free WiFi");
        // Row 0 is SampleNet FreeWiFi, and the tap goes to the row's main area.
        adapter(list).getView(0, null, list.listView).findViewById(R.id.rlWLMain).performClick();

        // getNextStartedActivityForResult takes the intent off the queue, so the later call sees
        // only the next one.
        Intent connect = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WifiConnectActivity_.class.getName(), connect.getComponent().getClassName());
        assertEquals("SampleNet FreeWiFi", ((WifiInfoModel) connect.getParcelableExtra("WIFI_MODEL")).getScanResult().SSID);
        // The defaults of -1 and 0 make a missing extra fail its check.
        assertEquals(1, connect.getIntExtra("CLICK_TYPE", -1));
        assertEquals(0, connect.getIntExtra("CONNECT_SOURCE", -1));
        assertTrue(connect.getLongExtra("lastScanTime", 0) > 0);

        // it failed: the snackbar offers the next free network
        shadowOf(main).receiveResult(connect, Activity.RESULT_OK, new Intent().putExtra("CONNECT_TYPE", 1)
                .putExtra("CONNECT_SSID", "SampleNet FreeWiFi").putExtra("CONNECT_RESULT", 6));
        // The result is handled on the main looper; after idle the snackbar offers another free
        // network, and tapping it opens the connect screen for the other VIP network.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.snackBarContainer.getVisibility());
        assertEquals(s(R.string.snackbar_has_other_free), list.snackBarText.getText().toString());
        list.snackBarContainer.performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Station Free WiFi", ((WifiInfoModel) next.getParcelableExtra("WIFI_MODEL")).getScanResult().SSID);
    }

    @Test
    public void eachGiftTapShowsANewAd() throws Exception {
        // Points the talbenix preferences at the local server before the page opens.
        app.getSharedPreferences("talbenix_sdk", Context.MODE_PRIVATE).edit().putString("talbenix_server_url", server.baseUrl()).commit();
        // setDoOutput makes HttpURLConnection send a POST, here a form body setting the gift key
        // to fb_gift; the server must answer 200.
        HttpURLConnection config = (HttpURLConnection) new URL(server.baseUrl() + "/talbenix/config").openConnection();
        config.setDoOutput(true);
        config.getOutputStream().write((s(R.string.talbenix_gift_key) + "=fb_gift").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, config.getResponseCode());
        WifiListFragment list = open(scan("Neighbour", "00:11:22:33:44:06", WPA, -65));
        // Each of two taps must open a new dialog whose spinner shows until an ad arrives; that
        // dialog is closed before the next tap, and getLatestDialog picks the newest.
        for (int tap = 0; tap < 2; tap++) {
            list.infoWindowsView.getIvGift().performClick();
            View spinner = ShadowDialog.getLatestDialog().findViewById(R.id.pbAdLoading);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            await(() -> spinner.getVisibility() == View.GONE); // the ad is in
            ShadowDialog.getLatestDialog().findViewById(R.id.ivAdGiftClose).performClick();
        }
    }

    @Test
    public void leavingThePageOpensNothingAndTheFreeAroundLineOpensTheVirtualPage() throws Exception {
        WifiListFragment list = open(scan("Neighbour", "00:11:22:33:44:06", WPA, -65));
        awaitRows(list, "Neighbour");
        // Nothing may start while the page is paused and stopped; it resumes before the
        // free-around line is tapped.
        controller.pause().stop();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        controller.start().resume();
        list.stickyView.findViewById(R.id.llStickyFreeAround).performClick();
        assertEquals(VirtualWifiConnectActivity_.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void disconnectAndForgetTheConnectedNetwork() throws Exception {
        // The saved network's id is set on the connection's WifiInfo, so disconnect and forget act
        // on that id.
        int netId = configure("Home");
        WifiInfo home = ServiceTestSupport.connectWifi("\"Home\"", "00:11:22:33:44:01");
        shadowOf(home).setNetworkId(netId);
        WifiListFragment list = open(scan("Home", "00:11:22:33:44:01", WPA, -40));
        awaitRows(list, "Home");
        // The connected row must show its menu; the same row view takes both menu taps, and each
        // is confirmed in its dialog.
        View row = adapter(list).getView(0, null, list.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ellMenu).getVisibility());

        row.findViewById(R.id.tvWifiListItemMenuDisconnect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        // Disconnect must disable the network and keep it; forget then removes its configuration.
        assertFalse(shadowOf(wifi).isNetworkEnabled(netId));

        row.findViewById(R.id.tvWifiListItemMenuForget).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        assertNull(shadowOf(wifi).getWifiConfiguration(netId));
    }

    @Test
    public void longPressReportReachesTheServerOrIsKeptLocally() throws Exception {
        WifiListFragment list = open(scan("Cafe Open", "00:11:22:33:44:03", OPEN, -60));
        awaitRows(list, "Cafe Open");
        report(list);
        // the dialog closes once the answer is handled, after the server has stored the report
        await(() -> server.api.reports().toString().contains("00:11:22:33:44:03") && !list.reportFragment.isAdded());

        // The kept log is deleted first, so only this report can create it; with the server
        // stopped, the report must be written to that file instead.
        File kept = new File(CommUtil.ROOT_DIR, "log/report.log");
        kept.delete();
        server.stop();
        report(list);
        await(kept::exists);
        assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("Cafe Open"));
    }

    private void report(WifiListFragment list) {
        adapter(list).getView(0, null, list.listView).findViewById(R.id.rlWLMain).performLongClick();
        // Idling lets the report dialog fragment show, so getDialog is not null.
        shadowOf(getMainLooper()).idle();
        android.app.Dialog dialog = list.reportFragment.getDialog();
        // Picking the menu entry and applying sends the report.
        dialog.findViewById(R.id.llReportMenu).performClick();
        dialog.findViewById(R.id.tvReportApply).performClick();
    }

    /** Connects to the network with the given saved verify state and returns the header's state. */
    private ConnectionState connectWith(WifiListFragment list, String ssid, String bssid, int state) throws Exception {
        // The record is saved before the connection event, so the page finds a verify state for
        // this SSID and BSSID.
        PublicVerifyStateModel record = new PublicVerifyStateModel();
        record.setSsid(ssid);
        record.setBssid(bssid);
        record.setState(state);
        AppPreferences.savePublicVerifyInfo(app, record);
        WifiInfo info = ServiceTestSupport.connectWifi("\"" + ssid + "\"", bssid);
        // The bus event tells the page about the connection; one second of looper time runs what
        // it schedules.
        BusProvider.getBus().post(new WifiInfoEvent(0, info));
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return list.infoWindowsView.getCurrentState();
    }

    @Test
    public void onceOnlineTheCampaignImageShowsAndOpensTheLuckyDraw() throws Exception {
        WifiListFragment list = open(scan("Home", "00:11:22:33:44:01", WPA, -40));
        awaitRows(list, "Home");
        // State 1 on a password network must bring the online state, after which the campaign
        // image appears.
        connectWith(list, "Home", "00:11:22:33:44:01", 1);
        View lucky = main.findViewById(R.id.ivLuckyDraw);
        await(() -> lucky.getVisibility() == View.VISIBLE);
        lucky.performClick();
        Intent draw = shadowOf(main).getNextStartedActivity();
        assertEquals(LuckyDrawActivity_.class.getName(), draw.getComponent().getClassName());
        // The draw page must load a file from the app's server address.
        assertEquals(server.baseUrl() + "/files/lucky-draw.html", draw.getStringExtra("mLoadUrl"));
    }

    @Test
    public void portalStateOfTheConnectionAndTheVipUsage() throws Exception {
        AppPreferences.setVipSsids(app, "Metro Free WiFi");
        WifiListFragment list = open(scan("Metro Free WiFi", "00:11:22:33:44:0a", OPEN, -50), scan("Cafe Open", "00:11:22:33:44:03", OPEN, -60),
                scan("RailWire Wi-Fi", "00:11:22:33:44:09", OPEN, -60), scan("Home", "00:11:22:33:44:01", WPA, -40));
        awaitRows(list, "RailWire Wi-Fi");
        // Saved state 1 must give ConnectComplete on the WPA network but ConnectPublicComplete on
        // an open one; -1 on an open portal gives the unjoined matched state.
        assertEquals(ConnectionState.ConnectComplete, connectWith(list, "Home", "00:11:22:33:44:01", 1));
        assertEquals(ConnectionState.ConnectPublicComplete, connectWith(list, "Cafe Open", "00:11:22:33:44:03", 1));
        assertEquals(ConnectionState.ConnectPublicUnVerifyMatchedUnJoin, connectWith(list, "RailWire Wi-Fi", "00:11:22:33:44:09", -1));

        // the VIP network counts what the device moved through it: here a 1 MiB file
        try (InputStream in = new URL(server.baseUrl() + "/files/speed-1m.bin").openStream()) {
            while (in.read() != -1) ;
        }
        // Reading to end of stream pulled the whole file through first; joining the VIP network
        // must then report ConnectPublicVIP.
        assertEquals(ConnectionState.ConnectPublicVIP, connectWith(list, "Metro Free WiFi", "00:11:22:33:44:0a", 1));
        TextView usage = list.infoWindowsView.findViewById(R.id.tvVipUsageValue);
        // The usage line must read one megabyte used out of 100.
        await(() -> usage.getText().toString().equals("1MB/100MB"));
    }
}
