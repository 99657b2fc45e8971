/*
 * Opens HotspotActivity by tapping the tool box's hotspot row, then checks how the screen reacts
 * to input and to AP state broadcasts. Starting the hotspot writes the name and password into the
 * Wi-Fi AP configuration and turns Wi-Fi off, yet still reports the unknown error. After that,
 * only the WIFI_AP_STATE_CHANGED broadcasts sent by apState move the form between editable and
 * locked. Singletons are cleared first, so a HotspotManager from an earlier test is not reused.
 */
package com.lanrolin.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lanrolin.R;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.utils.HotspotManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.lanrolin.activities.SettingScreensTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hotspot screen as the tool box opens it. API 35 has no WifiManager.setWifiApEnabled, so
 * switching on ends in the unknown-error toast; the AP state broadcasts drive the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed service whose Wi-Fi state and AP configuration the screen changes and the tests
     * read back.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private Activity hotspot;

    @Before
    public void setUp() {
        ServiceTestSupport.resetSingletons();
        ReflectionHelpers.setStaticField(HotspotManager.class, "sInstance", null);
        // Starts with Wi-Fi on, so the test can see the screen turn it off.
        wifi.setWifiEnabled(true);
        Activity toolBox = Robolectric.buildActivity(ToolBoxActivity_.class).setup().get();
        toolBox.findViewById(R.id.rlHotspot).performClick();
        // Built from the intent the row queued, as the tool box would start it.
        hotspot = Robolectric.buildActivity(HotspotActivity_.class, shadowOf(toolBox).getNextStartedActivity()).setup().get();
    }

    private void apState(int state) {
        // The broadcast reaches the screen's receiver only once the main looper runs.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void switchesOnWithNameAndPasswordAndFollowsTheApState() {
        assertEquals(app.getString(R.string.hotspot_title), text(hotspot, R.id.tvTitle));
        ((EditText) hotspot.findViewById(R.id.etHotspotSSID)).setText("Cafe AP");
        ((EditText) hotspot.findViewById(R.id.etHotspotPwd)).setText("short");
        // Five characters keep the button disabled. performClick still runs its handler, which
        // shows the password toast.
        assertFalse(hotspot.findViewById(R.id.btnHotspot).isEnabled());
        hotspot.findViewById(R.id.btnHotspot).performClick();
        assertEquals(app.getString(R.string.hotspot_open_error_pwd), ShadowToast.getTextOfLatestToast());

        ((EditText) hotspot.findViewById(R.id.etHotspotPwd)).setText("password1");
        hotspot.findViewById(R.id.btnHotspot).performClick();
        // The configuration is saved before the start is attempted, so it holds even though the
        // start fails.
        assertEquals("Cafe AP", wifi.getWifiApConfiguration().SSID);
        assertEquals("password1", wifi.getWifiApConfiguration().preSharedKey);
        assertEquals(app.getString(R.string.hotspot_open_error_unkonw), ShadowToast.getTextOfLatestToast());
        assertTrue("a failed start gives the inputs back", hotspot.findViewById(R.id.etHotspotSSID).isEnabled());
        assertEquals(app.getString(R.string.hotspot_btn_connect), text(hotspot, R.id.btnHotspot));

        // State 13 locks the inputs, flips the button to disconnect and shows the connected count.
        apState(13);
        assertFalse(hotspot.findViewById(R.id.etHotspotSSID).isEnabled());
        assertEquals(app.getString(R.string.hotspot_btn_disconnect), text(hotspot, R.id.btnHotspot));
        assertEquals(View.VISIBLE, hotspot.findViewById(R.id.tvHotspotConnectedNum).getVisibility());
        // State 14 hands the inputs back and restores the connect label.
        apState(14);
        assertTrue(hotspot.findViewById(R.id.etHotspotSSID).isEnabled());
        assertEquals(app.getString(R.string.hotspot_btn_connect), text(hotspot, R.id.btnHotspot));
        apState(13);
        // After 13 again, 11 also unlocks the form and hides the count.
        apState(11);
        assertTrue(hotspot.findViewById(R.id.etHotspotSSID).isEnabled());
        assertEquals(View.GONE, hotspot.findViewById(R.id.tvHotspotConnectedNum).getVisibility());
    }

    @Test
    public void leavingWithTheHotspotOnAsksThenTurnsWifiBackOn() {
        ((EditText) hotspot.findViewById(R.id.etHotspotPwd)).setText("password1");
        hotspot.findViewById(R.id.btnHotspot).performClick();
        assertFalse("the hotspot needs Wi-Fi off", wifi.isWifiEnabled());
        // Back with the hotspot on must ask first instead of finishing.
        hotspot.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs any delayed UI work before the dialog is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(hotspot.isFinishing());
        // Confirming finishes the screen and turns Wi-Fi back on.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        assertTrue(hotspot.isFinishing());
        assertTrue(wifi.isWifiEnabled());
    }
}
