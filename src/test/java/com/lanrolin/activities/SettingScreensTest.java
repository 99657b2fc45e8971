/*
 * Builds MainActivity against a fresh StubServer and finds the view of its SettingFragment_. Each
 * settings screen is opened by tapping its row and building the activity that tap queued. The
 * static start and text helpers are shared with the other screen tests in this package. Tests
 * cover linked preference switches, the usage-access detour, the speed-ball service starts,
 * low-rating feedback posts, the share grid and the tool box links.
 */
package com.lanrolin.activities;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.services.LockScreenService;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.settings.SettingFragment_;
import com.lanrolin.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The screens the settings page opens, each started from its row as the page starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Kept so tearDown can run the main activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Root view of SettingFragment_, searched for among MainActivity's fragments. It stays null if
     * none match, and every open() would then throw.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0).start();
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        AppPreferences.setNotificationOn(app, false);
        // Clears singletons left by earlier tests before the service is bound and the activity
        // built.
        ServiceTestSupport.resetSingletons();
        ServiceTestSupport.bindWifiManageService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets fragment transactions and posted work finish before the fragment list is read.
        shadowOf(getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment_) {
                page = fragment.getView();
            }
        }
    }

    @After
    public void tearDown() {
        // Runs MainActivity to destroyed, then tears down the services bound in setUp and the
        // server.
        controller.pause().stop().destroy();
        ServiceTestSupport.destroyBoundServices();
        server.stop();
    }

    /** Taps a settings row and opens the screen it starts. */
    private <T extends Activity> ActivityController<T> open(int rowId) throws Exception {
        page.findViewById(rowId).performClick();
        // The row only queues an intent on MainActivity's shadow; it is built here through
        // setup(), up to resumed.
        return start(shadowOf(main).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The class comes from the intent's component name, so the unchecked cast holds only if
        // the caller's T matches. A wrong T fails where the activity is first used, not here.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static String text(Activity activity, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app op for this package and uid, which decides whether the launcher
        // switches detour to settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** The class of the last service started since the last call. */
    private String lastStartedService() {
        Intent last = null;
        // Drains the queue, so each call reports only starts since the previous call, or null if
        // there were none.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            last = next;
        }
        return last == null ? null : last.getComponent().getClassName();
    }

    @Test
    public void aboutShowsTitleAndVersion() throws Exception {
        Activity about = open(R.id.rlAbout).get();
        assertEquals("About", text(about, R.id.tvTitle));
        assertEquals("Version 1.0", text(about, R.id.tvAboutVersion));
    }

    @Test
    public void showOnDesktopSwitchesAreLinkedAndTheLauncherOneNeedsUsageAccess() throws Exception {
        // Usage access is denied first, so the launcher switch must detour to the system settings.
        usageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<Activity> screen = open(R.id.rlAvailableShow);
        Activity activity = screen.get();
        // Show-desk starts on.
        assertTrue(AppPreferences.isShowDeskRemind(app));
        activity.findViewById(R.id.rlAvailableLauncherSwitch).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The guide screen follows the settings intent after a delay, so the clock is advanced
        // before it is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsageAccessSettingActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, guide.getIntExtra("mode", 0));
        // Back without access granted: the launcher switch goes off again.
        screen.pause().resume();
        assertFalse(AppPreferences.isAvailableLauncher(app));

        // With access granted, the two switches are linked both ways.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.rlShowDeskSwitch).performClick();
        assertFalse(AppPreferences.isShowDeskRemind(app));
        activity.findViewById(R.id.rlAvailableLauncherSwitch).performClick();
        assertTrue(AppPreferences.isAvailableLauncher(app));
        assertTrue("launcher on turns show-desk on", AppPreferences.isShowDeskRemind(app));
        activity.findViewById(R.id.rlShowDeskSwitch).performClick();
        assertFalse(AppPreferences.isShowDeskRemind(app));
        assertFalse("show-desk off turns launcher off", AppPreferences.isAvailableLauncher(app));
    }

    @Test
    public void speedBallSwitchesShowAndHideTheBall() throws Exception {
        Activity activity = open(R.id.rlSpeedBall).get();
        assertEquals("Speed ball", text(activity, R.id.tvTitle));
        // Drains starts from setup, so the next check sees only the switch's own start.
        lastStartedService();
        // The ball starts on; switching it off starts LockScreenService.
        activity.findViewById(R.id.rlSpeedBallSwitch).performClick();
        assertFalse(AppPreferences.isSpeedBallOn(app));
        assertEquals(LockScreenService.class.getName(), lastStartedService());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Launcher-only needs usage access, granted just above.
        activity.findViewById(R.id.rlSpeedLauncherSwitch).performClick();
        assertTrue(AppPreferences.isSpeedLauncher(app));
        assertTrue("launcher-only turns the ball on", AppPreferences.isSpeedBallOn(app));
        assertEquals(LockScreenService.class.getName(), lastStartedService());
        activity.findViewById(R.id.rlSpeedBallSwitch).performClick();
        assertFalse(AppPreferences.isSpeedBallOn(app));
        assertFalse("ball off turns launcher-only off", AppPreferences.isSpeedLauncher(app));
    }

    @Test
    public void lowRatingPostsFeedbackToTheServer() throws Exception {
        ((ViewGroup) page.findViewById(R.id.ruStar)).getChildAt(1).performClick();
        // Child 1 is the second star on the settings page; it queues the feedback screen.
        ActivityController<Activity> screen = start(shadowOf(main).getNextStartedActivity());
        Activity feedback = screen.get();
        ViewGroup tags = feedback.findViewById(R.id.frvFbTags);
        // Three tag chips; the first one's tvFirst label becomes the content prefix.
        assertEquals(3, tags.getChildCount());
        tags.getChildAt(0).findViewById(R.id.tvFirst).performClick();
        ((EditText) feedback.findViewById(R.id.etFbProblem)).setText("slow today");
        ((EditText) feedback.findViewById(R.id.etFbContact)).setText("me@example.com");
        feedback.findViewById(R.id.btnFbSubmit).performClick();
        // Same polling as HelpScreensTest.awaitFinish: about 5 s, letting the post finish off the
        // main thread.
        for (int i = 0; i < 500 && !feedback.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(feedback.isFinishing());
        JSONObject sent = new JSONObject(server.api.feedback().get(0));
        // The tag and the problem are joined with "||".
        assertEquals("Cannot connect||slow today", sent.getString("content"));
        assertEquals("me@example.com", sent.getString("contact"));
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        // No toast here, unlike the help-centre path, which shows a success toast.
        assertEquals("the rating flow shows no toast of its own", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void inviteSendsTheAppLinkStraightToAShareTarget() throws Exception {
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsapp.activityInfo.applicationInfo = new ApplicationInfo();
        whatsapp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        whatsapp.nonLocalizedLabel = "WhatsApp";
        // Registers one activity for plain-text ACTION_SEND, so the share grid has exactly one
        // cell.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsapp);

        Activity invite = open(R.id.rlInvite).get();
        GridView grid = invite.findViewById(R.id.gvShareFriends);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("WhatsApp", ((TextView) cell.findViewById(R.id.item_tvPlatformName)).getText().toString());
        // Tapping the cell sends straight to that component rather than through a chooser.
        grid.performItemClick(cell, 0, 0);
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp.ContactPicker", share.getComponent().getClassName());
        // EXTRA_TEXT carries the app link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://ad.apps.fm/APP_LINK_ID"));
    }

    @Test
    public void toolBoxOpensDataSaverAndHotspot() throws Exception {
        Activity toolBox = open(R.id.llToolBox).get();
        toolBox.findViewById(R.id.rlDataSaver).performClick();
        // Named by string since VpnActivity_ is not imported here.
        assertEquals("com.lanrolin.activities.vpn.VpnActivity_", shadowOf(toolBox).getNextStartedActivity().getComponent().getClassName());
        toolBox.findViewById(R.id.rlHotspot).performClick();
        assertEquals(HotspotActivity_.class.getName(), shadowOf(toolBox).getNextStartedActivity().getComponent().getClassName());
    }
}
