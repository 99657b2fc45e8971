package com.lanrolin.activities.freewifiplan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.AccessibilitySettingActivity;
import com.lanrolin.activities.UsageAccessSettingActivity;
import com.lanrolin.adapter.WifiListAdapter;
import com.lanrolin.model.PublicVerifyStateModel;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.lanrolin.services.ServiceTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The free Wi-Fi plan, its stations and the two guides, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class FreeWifiPlanTest {
    private static final String OPEN = "[ESS]", WPA = "[WPA2-PSK-CCMP][ESS]";
    private final Application app = RuntimeEnvironment.getApplication();
    private WifiManager wifi;

    @Before
    public void setUp() {
        ServiceTestSupport.resetSingletons();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
    }

    static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        return result;
    }

    /** As Settings starts it. */
    private ActivityController<FWPlanMainActivity_> open(ScanResult... scan) {
        shadowOf(wifi).setScanResults(Arrays.asList(scan));
        Intent intent = new Intent(app, FWPlanMainActivity_.class).putExtra("position", "sb_page");
        return Robolectric.buildActivity(FWPlanMainActivity_.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> rows(Activity plan) {
        WifiListAdapter adapter = (WifiListAdapter) ((ListView) plan.findViewById(R.id.lvAutoWifi)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getWifiInfo(i).getScanResult().SSID);
        }
        return rows;
    }

    @Test
    public void threeStepsLeadToANetworkReturnedToTheCaller() throws Exception {
        ActivityController<FWPlanMainActivity_> controller = open(scan("RailWire Wi-Fi", "00:aa:00:00:00:01", OPEN, -60));
        Activity plan = controller.get();
        assertEquals(app.getString(R.string.fwp_step1), text(plan, R.id.tvFwpStep));
        plan.findViewById(R.id.tvNextStep).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPhoneNumber)).setText("9876543210");
        dialog.findViewById(R.id.tvPhoneConfirm).performClick();
        assertEquals("9876543210", AppPreferences.getDevicePhoneNumber(app));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(plan).getNextStartedActivity().getAction());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = shadowOf(plan).getNextStartedActivity();
        assertEquals("auto_page_step1", guide.getStringExtra("position"));
        Activity guideScreen = Robolectric.buildActivity(AccessibilitySettingActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.iv_setting_ok).performClick();
        assertTrue(guideScreen.isFinishing());

        controller.pause().resume();
        assertEquals(app.getString(R.string.fwp_step2), text(plan, R.id.tvFwpStep));
        assertEquals("+91 9876543210", text(plan, R.id.tvFwpPhone));

        ServiceTestSupport.enableAccessibilityService();
        controller.pause().resume();
        assertEquals(app.getString(R.string.fwp_step3), text(plan, R.id.tvFwpStep));
        assertEquals(View.GONE, plan.findViewById(R.id.tvNextStep).getVisibility());
        await(() -> rows(plan).size() == 1);
        ((ListView) plan.findViewById(R.id.lvAutoWifi)).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        WifiInfoModel chosen = shadowOf(plan).getResultIntent().getParcelableExtra("WIFI_MODEL");
        assertEquals("RailWire Wi-Fi", chosen.getScanResult().SSID);
        assertTrue(plan.isFinishing());
    }

    @Test
    public void stepTwoOpensItsGuideAndTheNumberCanBeChanged() {
        AppPreferences.setDevicePhoneNumber(app, "9000000001");
        Activity plan = open().get();
        assertEquals(app.getString(R.string.fwp_btn_step2), text(plan, R.id.tvNextStep));
        plan.findViewById(R.id.tvNextStep).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(plan).getNextStartedActivity().getAction());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("auto_page_step2", shadowOf(plan).getNextStartedActivity().getStringExtra("position"));

        plan.findViewById(R.id.tvFwpPhone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPhoneNumber)).setText("9000000002");
        dialog.findViewById(R.id.tvPhoneConfirm).performClick();
        assertEquals("+91 9000000002", text(plan, R.id.tvFwpPhone));
        assertNull("a changed number opens no settings", shadowOf(plan).getNextStartedActivity());
    }

    @Test
    public void stepThreeListsOpenAutoVerifiableNetworksAtMinus65OrBetterConnectedFirst() throws Exception {
        AppPreferences.setDevicePhoneNumber(app, "9000000001");
        ServiceTestSupport.enableAccessibilityService();
        ServiceTestSupport.connectWifi("\"Ozone Free\"", "00:aa:00:00:00:05");
        ShadowLog.clear();
        Activity plan = open(scan("RailWire Wi-Fi", "00:aa:00:00:00:01", OPEN, -65),
                scan("Tata Docomo", "00:aa:00:00:00:02", OPEN, -66),
                scan("Rzone", "00:aa:00:00:00:03", WPA, -40),
                scan("Cafe Open", "00:aa:00:00:00:04", OPEN, -40),
                scan("", "00:aa:00:00:00:06", OPEN, -30),
                scan("Ozone Free", "00:aa:00:00:00:05", OPEN, -50),
                scan("RailWire Wi-Fi", "00:aa:00:00:00:07", OPEN, -70)).get();
        await(() -> rows(plan).size() > 0);
        assertEquals(Arrays.asList("Ozone Free", "RailWire Wi-Fi"), rows(plan));
        WifiListAdapter adapter = (WifiListAdapter) ((ListView) plan.findViewById(R.id.lvAutoWifi)).getAdapter();
        assertTrue("the hidden network is grouped alone", adapter.matchesBssid("00:aa:00:00:00:06", ""));
        assertFalse(adapter.matchesBssid("00:aa:00:00:00:99", ""));
        PublicVerifyStateModel verified = new PublicVerifyStateModel();
        verified.setSsid("Ozone Free");
        verified.setBssid("00:aa:00:00:00:05");
        verified.setState(1);
        AppPreferences.savePublicVerifyInfo(app, verified);
        View connectedRow = adapter.getView(0, null, (ListView) plan.findViewById(R.id.lvAutoWifi));
        assertEquals(app.getString(R.string.wl_connected), ((TextView) connectedRow.findViewById(R.id.tvWlState)).getText().toString());

        final int[] shown = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown[0]++;
            }
        });
        BusProvider.getBus().post(new ScanResultsEvent(new ArrayList<ScanResult>()));
        await(() -> shown[0] == 1);
        shadowOf(wifi).setScanResults(Collections.singletonList(scan("Cafe Open", "00:aa:00:00:00:04", OPEN, -40)));
        BusProvider.getBus().post(new ScanResultsEvent(new ArrayList<ScanResult>()));
        await(() -> rows(plan).isEmpty());
        assertEquals(View.VISIBLE, plan.findViewById(R.id.llAutoPlace).getVisibility());
        List<String> started = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryTracker")) {
            if (item.msg.startsWith("event auto_page_wifi ")) started.add(item.msg);
        }
        assertEquals("the timed event starts when the list is first shown and when it empties",
                Arrays.asList("event auto_page_wifi position=auto_wifi", "event auto_page_wifi position=no_auto_wifi"), started);
    }

    @Test
    public void cardsShowTipsShareThePlanAndOpenTheStations() {
        Activity plan = open().get();
        plan.findViewById(R.id.rlAirport).performClick();
        TextView tip = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvTip);
        assertEquals(app.getString(R.string.fwp_main_station_card_airport), tip.getText().toString());

        plan.findViewById(R.id.rlRailWay).performClick();
        Intent stations = shadowOf(plan).getNextStartedActivity();
        Activity address = Robolectric.buildActivity(AddressActivity_.class, stations).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = address.findViewById(R.id.lvInfo);
        String[] railways = app.getResources().getStringArray(R.array.railways);
        assertEquals(railways.length, list.getAdapter().getCount());
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < railways.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(railways[i].split("@")[1], text(row, R.id.tvStationName));
            if (row.findViewById(R.id.tvStationType).getVisibility() == View.VISIBLE) headers.add(text(row, R.id.tvStationType));
        }
        assertEquals("one header per type", Arrays.asList("A1", "A"), headers);
        address.findViewById(R.id.btnTitleLeft).performClick();
        assertTrue(address.isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void usageAccessGuideShowsTheTextOfItsMode() {
        Activity speedBall = Robolectric.buildActivity(UsageAccessSettingActivity.class,
                new Intent(app, UsageAccessSettingActivity.class)).setup().get();
        assertEquals(Html.fromHtml(app.getString(R.string.setting_usage_guide_permission_speed_ball)).toString(),
                text(speedBall, R.id.ivFwpTips));
        Activity reminder = Robolectric.buildActivity(UsageAccessSettingActivity.class,
                new Intent(app, UsageAccessSettingActivity.class).putExtra("mode", 1)).setup().get();
        assertEquals(Html.fromHtml(app.getString(R.string.setting_usage_guide_permission_wifi_reminder)).toString(),
                text(reminder, R.id.ivFwpTips));
        reminder.findViewById(R.id.iv_setting_ok).performClick();
        assertTrue(reminder.isFinishing());
    }

    @Test
    public void floatingLayerGuideShowsItsTipAndGotItClosesIt() {
        // Nothing in the code starts it: an explicit Intent, as the README says.
        Activity guide = Robolectric.buildActivity(FloatingLayerGuideActivity_.class,
                new Intent(app, FloatingLayerGuideActivity_.class)).setup().get();
        assertEquals(app.getString(R.string.fwp_floating_layer_guide_tip), text(guide, R.id.tvTip));
        guide.findViewById(R.id.tvGotIt).performClick();
        assertTrue(guide.isFinishing());
    }
}
