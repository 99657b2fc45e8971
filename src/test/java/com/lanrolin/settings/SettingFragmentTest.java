/*
 * Starts MainActivity with Robolectric, finds the settings fragment's view among its fragments and
 * clicks its rows, checking preferences, notifications and started activities. Before building the
 * activity, setUp prepares what it reads while starting: a stub HTTP server behind the url_debug
 * preference, Wi-Fi enabled, the country, notification and first-launch preferences, and a bound
 * WifiManageService. tearDown takes down the activity, then the bound service, then the server.
 * Dialogs and network answers are polled on the main looper.
 */
package com.lanrolin.settings;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.lanrolin.R;
import com.lanrolin.activities.MainActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings page as the main screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /** The persistent notification's id in NotificationHelper. */
    static final int SETTLE_NOTIFICATION = 101;
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View page;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0).start();
        // Written before the activity is built, so the requests it and its services make go to the
        // stub server.
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Country "in" makes the free Wi-Fi plan row visible; rowsOpenTheirScreens relies on this
        // and ends by switching to "us".
        AppPreferences.setCountry(app, "in");
        // Notification off, so the switch's first click turns it on.
        AppPreferences.setNotificationOn(app, false);
        AppPreferences.setFirstLaunch(app, false);
        ServiceTestSupport.resetSingletons();
        // Bound before the activity exists, so its bind gets the real binder registered here.
        ServiceTestSupport.bindWifiManageService();
        // setup() runs create, start, postCreate, resume and visible; idling then runs the work
        // they posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Matched by the SettingFragment_ class; if no fragment matches, page stays null and
            // the assertion fails.
            if (fragment instanceof SettingFragment_) {
                page = fragment.getView();
            }
        }
        assertNotNull(page);
    }

    @After
    public void tearDown() {
        // The activity goes first, so it unbinds before the bound services are destroyed.
        controller.pause().stop().destroy();
        ServiceTestSupport.destroyBoundServices();
        server.stop();
    }

    @Test
    public void notificationSwitchShowsAndCancelsTheNotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each click flips the preference and shows or cancels the persistent notification.
        page.findViewById(R.id.rlNotificationSwitch).performClick();
        assertTrue(AppPreferences.isNotificationOn(app));
        assertNotNull(shadowOf(notifications).getNotification(SETTLE_NOTIFICATION));
        page.findViewById(R.id.rlNotificationSwitch).performClick();
        assertFalse(AppPreferences.isNotificationOn(app));
        assertNull(shadowOf(notifications).getNotification(SETTLE_NOTIFICATION));
    }

    @Test
    public void threeStarsOpenFeedbackFourOpenTheStore() {
        ViewGroup stars = page.findViewById(R.id.ruStar);
        // Children are zero-based. Child 2, the third star, opens feedback and stores 3; child 3,
        // the fourth, opens the store with an ACTION_VIEW whose data names the app's package.
        stars.getChildAt(2).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lanrolin.activities.FeedBackActivity_", feedback.getComponent().getClassName());
        assertEquals(3, AppPreferences.getRateUsPosition(app));
        stars.getChildAt(3).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(app.getPackageName()));
    }

    @Test
    public void checkForUpdateKeepsTheForcedUpgrade() throws Exception {
        // The stub server offers an upgrade, and the test expects mode 1 stored and a dialog that
        // the back key does not close.
        server.api.setUpgrade(9999, 1, "New protocol");
        // The check runs only on Wi-Fi.
        ServiceTestSupport.connectWifi("Home-5G", "00:11:22:33:44:55");
        page.findViewById(R.id.rlUpdate).performClick();
        AlertDialog dialog = null;
        // Polled up to 100 times, 50 ms apart (about 5 s), since the check is answered off the
        // main thread.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertNotNull("upgrade dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(1, AppPreferences.getUpgradeMode(app));
        // Back does not close a forced upgrade.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The same check is expected to store the VIP SSID list as this comma-joined string.
        assertEquals("Station Free WiFi,Metro Free WiFi", AppPreferences.getVipSsids(app));
    }

    @Test
    public void rowsOpenTheirScreens() {
        List<String> opened = new ArrayList<>();
        // Each row is clicked in order and the next started activity is taken. The short class
        // name drops ".activities.", so activities in a subpackage keep it as a prefix, e.g.
        // "userservice.UserServiceActivity_".
        for (int id : new int[]{R.id.rlHelpCenter, R.id.rlSpeedBall, R.id.rlAvailableShow, R.id.rlInvite,
                R.id.llToolBox, R.id.rlAbout, R.id.llAutoWifi}) {
            page.findViewById(id).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            opened.add(intent.getComponent().getShortClassName().replace(".activities.", ""));
        }
        assertEquals(Arrays.asList("userservice.UserServiceActivity_", "SpeedBallShowSettingActivity_",
                "AvailableShowSettingActivity_", "ShareFriendActivity_", "ToolBoxActivity_", "AboutActivity_",
                "freewifiplan.FWPlanMainActivity_"), opened);
        // The free Wi-Fi plan is for India only.
        AppPreferences.setCountry(app, "us");
        // Pause and resume make the page read the country again; with "us" the plan row is hidden.
        controller.pause().resume();
        assertEquals(View.GONE, page.findViewById(R.id.llAutoWifi).getVisibility());
    }
}
