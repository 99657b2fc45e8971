/*
 * Opens each data-saver screen the way the app does, from the screen before it. The next started
 * intent is taken off the previous activity's shadow, so both the navigation and the target screen
 * are checked. setUp resets singletons, starts a StubServer with the "url_debug" preference
 * pointing at it, and installs two apps. Tests then seed the database, click through, and play the
 * VPN service by posting IntHolder states on the bus (1 running, 0 stopped). serviceMode consumes
 * each MyVpnService start and returns its running_mode. Every screen goes through open, so
 * tearDown can destroy them all.
 */
package com.lanrolin.activities.vpn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.FlowStatisticsActivity_;
import com.lanrolin.activities.ToolBoxActivity_;
import com.lanrolin.adapter.AppListAdapter;
import com.lanrolin.db.FlowRecord;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.event.IntHolder;
import com.lanrolin.services.MyVpnService;
import com.lanrolin.services.MyVpnServiceTest;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.TimeUtils;
import com.lanrolin.utils.database.WifiDatabaseHelper;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data saver's screens, opened as the app opens them: tool box, home, consent, app list, records. */
@RunWith(RobolectricTestRunner.class)
public class DataSaverJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built through open is collected here so that tearDown can close it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StubServer server;
    private WifiDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        ServiceTestSupport.resetSingletons();
        server = new StubServer(0).start();
        // commit writes synchronously, so the server URL is in place before any screen reads
        // preferences.
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        // The two installed apps are one social app and one ordinary app, with distinct UIDs.
        MyVpnServiceTest.install("com.whatsapp", 10061);
        MyVpnServiceTest.install("com.example.notes", 10062);
        db = WifiDatabaseHelper.getInstance(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // Fails fast if a click started the wrong screen, instead of building an activity from a
        // mismatched intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    private ActivityController<VpnActivity_> openDataSaver() {
        ToolBoxActivity_ toolBox = open(ToolBoxActivity_.class, new Intent(app, ToolBoxActivity_.class)).get();
        toolBox.findViewById(R.id.rlDataSaver).performClick();
        return open(VpnActivity_.class, shadowOf(toolBox).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int serviceMode() {
        // Consumes the next service start, so each call sees a later start. A missing running_mode
        // reads as -1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MyVpnService.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("running_mode", -1);
    }

    @Test
    public void firstUseScansStoresSocialAppsAsManagedUploadsAndStarts() throws Exception {
        // A null prepare result means no system consent dialog is needed.
        ShadowVpnService.setPrepareResult(null);
        VpnActivity_ home = openDataSaver().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llVpnGuide).getVisibility());

        home.findViewById(R.id.btnGuide).performClick();
        assertEquals(app.getString(R.string.opening), text(home, R.id.tvWaitingStatus));
        // The service is started off the click thread, so the test waits for it to appear.
        ServiceTestSupport.await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(0, serviceMode());
        // The first scan stores the social app with count 0 (managed) and the other app with count
        // 1.
        assertEquals(0, (int) db.getAppByName("com.whatsapp").getCount());
        assertEquals(1, (int) db.getAppByName("com.example.notes").getCount());
        assertFalse(AppPreferences.shouldGuide(app));
        // The scanned apps are uploaded once, and the upload includes the social app.
        ServiceTestSupport.await(() -> server.api.logs("apps").size() == 1);
        assertTrue(server.api.logs("apps").get(0).contains("com.whatsapp"));

        // IntHolder(1) reports the VPN as running; the label then counts the one managed app.
        BusProvider.getBus().post(new IntHolder(1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.wvStarted).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llWaiting).getVisibility());
        assertEquals("1 apps blocked from mobile data", text(home, R.id.tvWhiteListLabel));
    }

    @Test
    public void firstUseThatNeedsConsentEndsTheGuideOnceGranted() throws Exception {
        // A non-null prepare result forces the consent screen to be started for a result.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        ActivityController<VpnActivity_> controller = openDataSaver();
        VpnActivity_ home = controller.get();
        home.findViewById(R.id.btnGuide).performClick();
        ShadowActivity.IntentForResult prepare = shadowOf(home).getNextStartedActivityForResult();
        // Cleared before the result is delivered, so the next prepare check finds consent already
        // given.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(home).receiveResult(prepare.intent, Activity.RESULT_OK, null);
        // Pausing and resuming runs the resume path that reacts to the delivered consent.
        controller.pause().resume();
        assertEquals(app.getString(R.string.opening), text(home, R.id.tvWaitingStatus));
        assertFalse(AppPreferences.shouldGuide(app));
        ServiceTestSupport.await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(0, serviceMode());
        ServiceTestSupport.await(() -> server.api.logs("apps").size() == 1);
    }

    @Test
    public void laterUseAsksConsentThenStartsAndStopsAfterConfirm() {
        // With the guide already shown, home shows the enable switch instead of the guide.
        AppPreferences.markGuideShown(app);
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        ActivityController<VpnActivity_> controller = openDataSaver();
        VpnActivity_ home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llVpnEnableData).getVisibility());

        home.findViewById(R.id.swvVpn).performClick();
        ShadowActivity.IntentForResult prepare = shadowOf(home).getNextStartedActivityForResult();
        VpnPrepareActivity_ consentScreen = open(VpnPrepareActivity_.class, prepare.intent).get();
        consentScreen.findViewById(R.id.btnStartVpn).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(consentScreen).getNextStartedActivityForResult();
        ShadowVpnService.setPrepareResult(null);
        shadowOf(consentScreen).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertTrue(consentScreen.isFinishing());
        // Home receives exactly the result code the consent screen finished with.
        shadowOf(home).receiveResult(prepare.intent, shadowOf(consentScreen).getResultCode(), null);
        controller.pause().resume();
        assertEquals(0, serviceMode());
        assertEquals(app.getString(R.string.opening), text(home, R.id.tvWaitingStatus));

        BusProvider.getBus().post(new IntHolder(1));
        home.findViewById(R.id.swvVpn).performClick();
        // Stopping asks for confirmation first; the positive button sends mode 1 and shows the
        // closing status.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        assertEquals(1, serviceMode());
        assertEquals(app.getString(R.string.closing), text(home, R.id.tvWaitingStatus));
        // IntHolder(0) reports the VPN as stopped, which hides the waiting panel.
        BusProvider.getBus().post(new IntHolder(0));
        assertEquals(View.GONE, home.findViewById(R.id.llWaiting).getVisibility());
    }

    @Test
    public void appListGroupsAsTheFirstScanAndToggleChangesStatusOnceTheVpnStarts() throws Exception {
        MyVpnServiceTest.install("com.twitter.android", 10063);
        AppPreferences.markGuideShown(app);
        // Counts as stored by the first scan: 0 is managed and 1 is not managed.
        db.insertOrReplaceApp("com.whatsapp", 0);
        db.insertOrReplaceApp("com.twitter.android", 1);
        db.insertOrReplaceApp("com.example.notes", 1);
        VpnActivity_ home = openDataSaver().get();
        home.findViewById(R.id.rlWhiteList).performClick();
        WhiteListActivity_ list = open(WhiteListActivity_.class, shadowOf(home).getNextStartedActivity()).get();
        final AppListAdapter adapter = ReflectionHelpers.getField(list, "adapter");
        ServiceTestSupport.await(() -> adapter.getCount() == 3);

        List<String> rows = new ArrayList<>();
        List<Long> groups = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            rows.add(adapter.getItem(i).getLabel());
            groups.add(adapter.getHeaderId(i));
        }
        // Not managed, social first; then managed: the social app the first scan manages.
        assertEquals(Arrays.asList("com.twitter.android", "com.example.notes", "com.whatsapp"), rows);
        // Header ids split the rows into the unmanaged group (1) and the managed group (2).
        assertEquals(Arrays.asList(1L, 1L, 2L), groups);
        assertTrue(adapter.getItem(2).isSecured());

        View row = adapter.getView(1, null, (ViewGroup) list.findViewById(R.id.lvAppList));
        AppListAdapter.ItemViewHolder holder = (AppListAdapter.ItemViewHolder) row.getTag();
        // Toggling while the VPN is off leaves the stored count at 1 and shows the start popup.
        holder.switchView.performClick();
        assertEquals(1, (int) db.getAppByName("com.example.notes").getCount());
        PopupWindow popup = ReflectionHelpers.getField(list, "popupWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.llPopVpnOpen).performClick();
        // The popup's option starts the service in mode 0.
        assertEquals(0, serviceMode());

        BusProvider.getBus().post(new IntHolder(1));
        assertFalse(popup.isShowing());
        // Once the VPN reports running, the popup closes and the pending toggle is applied, so the
        // count becomes 0.
        assertEquals(0, (int) db.getAppByName("com.example.notes").getCount());
    }

    @Test
    public void homeFiguresOpenTheSavedRecordsAndTheDailyUsage() throws Exception {
        AppPreferences.markGuideShown(app);
        db.insertOrReplaceApp("com.whatsapp", 0);
        // The app with count -1 is the only one that could be the "1" shown as new.
        db.insertOrReplaceApp("com.example.notes", -1);
        db.insertOrUpdateDailyTraffic(Collections.singletonMap("com.whatsapp", 10L));
        long now = System.currentTimeMillis();
        // Today's record of 2048 bytes gives "2.0 KB". A second, older record of 512 bytes is also
        // saved.
        db.saveFlowMonitor(new FlowRecord(null, 0L, 0L, 0L, 2048L, TimeUtils.formatDate(now), TimeUtils.formatMonth(now), true));
        db.saveFlowMonitor(new FlowRecord(null, 0L, 0L, 0L, 512L, "2024-05-01", "2024-05", true));
        VpnActivity_ home = openDataSaver().get();
        // The expected saved figure comes from the same formatter applied to today's traffic.
        String[] saved = CommUtil.formatFileSize(db.getTodayTraffic());
        assertEquals(saved[0], text(home, R.id.tvSaved));
        assertEquals("Mobile data used: 2.0 KB", text(home, R.id.tvMobileUsageLabel));
        assertEquals("1 apps use mobile data", text(home, R.id.tvWhiteListLabel));
        assertEquals("1", text(home, R.id.tvNewApp));

        home.findViewById(R.id.rlSavedData).performClick();
        DataRecordActivity_ records = open(DataRecordActivity_.class, shadowOf(home).getNextStartedActivity()).get();
        assertEquals(1, ((ListView) records.findViewById(R.id.lvDataRecord)).getAdapter().getCount());
        // The total combines the formatted number and its unit, separated by one space.
        assertEquals(app.getString(R.string.data_record_total, saved[0] + " " + saved[1]), text(records, R.id.tvTotal));

        home.findViewById(R.id.rlMobileUsage).performClick();
        Intent usage = shadowOf(home).getNextStartedActivity();
        assertEquals("dsmain_page", usage.getStringExtra("pageName"));
        final ListView flows = (ListView) open(FlowStatisticsActivity_.class, usage).get().findViewById(R.id.lvFlow);
        // The adapter is set after a background load, so the test waits for it.
        ServiceTestSupport.await(() -> flows.getAdapter() != null);
        assertEquals(2, flows.getAdapter().getCount());
        View first = flows.getAdapter().getView(0, null, flows);
        // The first row is the older 512-byte record, so rows run oldest first.
        assertEquals("5/01", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("512 B", ((TextView) first.findViewById(R.id.tvFlowCount)).getText().toString());
    }
}
