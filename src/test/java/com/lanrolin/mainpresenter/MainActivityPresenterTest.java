/*
 * Starts MainActivity under Robolectric against a local StubServer and checks page navigation, the
 * notification flag, the location bar, bus events, the free Wi-Fi plan hand-off, the
 * forced-upgrade dialog and VPN consent. setUp saves the server's URL into the "constant"
 * preferences and resets and rebinds the shared services before any activity exists. start records
 * every controller so that tearDown can run each one through pause, stop and destroy, then unbind
 * the services and stop the server. Much of the screen updates asynchronously, so tests idle the
 * main looper or await a condition before asserting.
 */
package com.lanrolin.mainpresenter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.lanrolin.R;
import com.lanrolin.activities.MainActivity;
import com.lanrolin.activities.freewifiplan.FWPlanMainActivity_;
import com.lanrolin.model.PublicVerifyStateModel;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.services.MyVpnService;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the main screen rests on, through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPresenterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Keeps every controller so tearDown can close each activity, including those from tests that
     * failed partway.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is started first because its baseUrl is what gets written into the
        // preferences next.
        server = new StubServer(0).start();
        // commit writes synchronously, so the URL is in place before the activity first reads it.
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        // Resetting before binding keeps singleton state from one test out of the next.
        ServiceTestSupport.resetSingletons();
        ServiceTestSupport.bindWifiManageService();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started) {
            // Each activity is taken down in lifecycle order before the bound services are
            // destroyed on the next line.
            controller.pause().stop().destroy();
        }
        ServiceTestSupport.destroyBoundServices();
        server.stop();
    }

    private ActivityController<MainActivity> start(Intent intent) {
        // setup runs the activity through create, start and resume; idling then drains work it
        // posted during those steps.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * The pager's current item tells which page is showing, so tests compare it with the PAGE_
     * constants.
     */
    private static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem();
    }

    @Test
    public void backLeavesTheSettingsPageThenTheScreen() {
        // The floating ball's settings button opens the main screen on the settings page.
        MainActivity main = start(new Intent(app, MainActivity.class).putExtra("prepare_vpn", 4)).get();
        assertEquals(MainActivityPresenter.PAGE_SETTING, page(main));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back is consumed (returns true) and only returns to the list page; the second
        // back, from the list page, finishes the activity.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(MainActivityPresenter.PAGE_WIFI_LIST, page(main));
        assertFalse(main.isFinishing());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationTapSkipsTheListsAutomaticSearchOnce() {
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class));
        assertFalse(controller.get().isOpenedFromNotification());
        // A plain launch is not marked; a new intent with notify_type 4 marks it while the pager
        // stays on the list page.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("notify_type", 4));
        assertTrue(controller.get().isOpenedFromNotification());
        assertEquals(MainActivityPresenter.PAGE_WIFI_LIST, page(controller.get()));
    }

    @Test
    public void locationBarShowsWhileLocationIsOff() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is turned off before start, so the bar is visible from the first resume.
        shadowOf(location).setLocationEnabled(false);
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.sbGps).getVisibility());
        // Back from the location settings.
        controller.pause();
        // Location is switched on between pause and resume, which shows the bar's visibility is
        // worked out again on resume and not only at create.
        shadowOf(location).setLocationEnabled(true);
        controller.resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.sbGps).getVisibility());
    }

    @Test
    public void wifiEventsReachTheListPage() {
        MainActivity main = start(new Intent(app, MainActivity.class)).get();
        // The event travels over the BusProvider bus; idling lets it reach the list page, which
        // then shows llWifiDisable.
        BusProvider.getBus().post(new WifiDisabledEvent());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llWifiDisable).getVisibility());
    }

    @Test
    public void aNetworkChosenInTheFreeWifiPlanIsConnectedFromTheListPageAsAnAutoLoginOne() throws Exception {
        AppPreferences.setDevicePhoneNumber(app, "9876543210");
        ServiceTestSupport.enableAccessibilityService();
        // One open network ("[ESS]" with no security flags) is the only scan result, so the plan
        // screen's list should end up with exactly one row.
        ScanResult scan = new ScanResult();
        scan.SSID = "RailWire Wi-Fi";
        scan.BSSID = "66:77:88:99:aa:bb";
        scan.capabilities = "[ESS]";
        scan.level = -50;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scan));
        MainActivity main = start(new Intent(app, MainActivity.class)).get();
        main.findViewById(R.id.llAutoWifi).performClick();
        // Robolectric records the activity start without launching it, so the plan screen is built
        // by hand from the captured intent.
        ShadowActivity.IntentForResult plan = shadowOf(main).getNextStartedActivityForResult();
        Activity planScreen = Robolectric.buildActivity(FWPlanMainActivity_.class, plan.intent).setup().get();
        ListView stations = planScreen.findViewById(R.id.lvAutoWifi);
        // The adapter is filled asynchronously; waiting for one row matches the single scan
        // result.
        ServiceTestSupport.await(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 1);
        stations.performItemClick(null, 0, 0);
        // Clicking row 0 sets the plan screen's result, and handing it back with the original
        // request intent returns it to MainActivity.
        shadowOf(main).receiveResult(plan.intent, shadowOf(planScreen).getResultCode(), shadowOf(planScreen).getResultIntent());
        Intent connect = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lanrolin.activities.wificonnect.WifiConnectActivity_", connect.getComponent().getClassName());
        assertEquals("RailWire Wi-Fi", ((WifiInfoModel) connect.getParcelableExtra("WIFI_MODEL")).getScanResult().SSID);
        // A default of -1 tells a missing CLICK_TYPE apart from the expected 1.
        assertEquals("the auto-login network's click type", 1, connect.getIntExtra("CLICK_TYPE", -1));
    }

    @Test
    public void aForcedUpgradeShowsOnEveryLaunchOnceTheListIsOnline() throws Exception {
        // The stub server will report an upgrade whose mode, 1, is later saved and read back
        // through getUpgradeMode.
        server.api.setUpgrade(9999, 1, "New protocol");
        // The saved state 1 for this SSID and BSSID matches the connection posted below, so the
        // list counts as online.
        PublicVerifyStateModel online = new PublicVerifyStateModel();
        online.setSsid("Home");
        online.setBssid("00:11:22:33:44:01");
        online.setState(1);
        AppPreferences.savePublicVerifyInfo(app, online);
        start(new Intent(app, MainActivity.class));
        // The SSID is passed in quotes, the form the platform's WifiInfo uses.
        BusProvider.getBus().post(new WifiInfoEvent(0, ServiceTestSupport.connectWifi("\"Home\"", "00:11:22:33:44:01")));
        // idleFor also runs tasks delayed by up to a second, which plain idle would leave queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServiceTestSupport.await(() -> upgradeDialogs() > 0);
        assertEquals(1, AppPreferences.getUpgradeMode(app));
        // The list goes online more than once; the check runs once a launch.
        assertEquals(1, upgradeDialogs());
    }

    private static long upgradeDialogs() {
        // Counts only support AlertDialogs that are still showing, so a dialog shown and then
        // dismissed does not count.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog && dialog.isShowing()).count();
    }

    @Test
    public void vpnConsentFromTheServiceStartsTheVpnOnceGranted() {
        // A non-null prepare result means VpnService.prepare reports that consent has not yet been
        // given.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        MainActivity main = start(new Intent(app, MainActivity.class).putExtra("prepare_vpn", 2)).get();
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.CONSENT", consent.getAction());
        // Nothing starts MyVpnService before the consent result comes back.
        assertFalse(startedServices().contains(MyVpnService.class.getName()));
        // RESULT_OK from the consent screen is what makes the activity start the service.
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        assertTrue(startedServices().contains(MyVpnService.class.getName()));
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // Each call takes a service off Robolectric's started queue, so this drains it and a later
        // call sees only newer starts.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        return started;
    }
}
