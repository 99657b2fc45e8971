/*
 * Runs SpeedMeasureActivity on a Wi-Fi connection named Cafe against a StubServer that serves the
 * test files, checking both the live flow and the speed arithmetic. The first test lets the
 * activity fetch the file list, then retries to download a 1 MB file that trickle serves slowly.
 * It waits for the result pane, leaves with Back, and reads the speed log the server received. The
 * second test skips the network: it sets SpeedMeasureUtil's elapsedms and bytesRead and calls
 * finishMeasure. This shows how bytes per second become the displayed value and tip.
 */
package com.lanrolin.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.lanrolin.R;
import com.lanrolin.model.UrlConfigParser;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.utils.SpeedMeasureUtil;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static com.lanrolin.activities.SettingScreensTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The speed test on the current Wi-Fi against the stand-in server's files. */
@RunWith(RobolectricTestRunner.class)
public class SpeedMeasureActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private SpeedMeasureActivity activity;

    @Before
    public void setUp() throws Exception {
        ServiceTestSupport.resetSingletons();
        // SpeedMeasureUtil keeps its own static instance, cleared so no earlier test's measurement
        // carries over.
        ReflectionHelpers.setStaticField(SpeedMeasureUtil.class, "instance", null);
        server = new StubServer(0).start();
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        // Connects under SSID Cafe, which the screen shows and the log records.
        ServiceTestSupport.connectWifi("Cafe", "aa:bb:cc:dd:ee:01");
        activity = Robolectric.buildActivity(SpeedMeasureActivity_.class,
                new Intent(app, SpeedMeasureActivity_.class).putExtra("mSSID", "Cafe")).setup().get();
    }

    @After
    public void tearDown() {
        // Stops any measurement still running before the server goes away.
        SpeedMeasureUtil.getInstance(app).cancelAll();
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 1500 polls at 10 ms, about 15 s.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Serves 1 MB over about 1.5 s, as a real link would. */
    private static void trickle(HttpExchange exchange, boolean[] state) throws java.io.IOException {
        // state[0] marks that the request arrived.
        state[0] = true;
        // Declares 1 << 20 bytes, sent below as 16 chunks of 1 << 16 with a 100 ms pause after
        // each, so the body takes about 1.6 s.
        exchange.sendResponseHeaders(200, 1 << 20);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < 16; i++) {
                out.write(new byte[1 << 16]);
                out.flush();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the send early and leaves state[1] false.
                    return;
                }
            }
        }
        // Set only after every chunk was written.
        state[1] = true;
    }

    @Test
    public void measuresTheServerFilesAndUploadsTheLog() throws Exception {
        final boolean[] slow = new boolean[2];
        server.handle("/files/speed-1m.bin", exchange -> trickle(exchange, slow));
        // The SSID is shown in quotes.
        assertEquals("\"Cafe\"", text(activity, R.id.tvSpeedSsid));
        // The first run asks the server for the file list; a retry downloads them.
        await(() -> UrlConfigParser.loadUrlEntries(app).size() == 2);
        activity.findViewById(R.id.btnTestAgain).performClick();
        await(() -> slow[0]);
        // Advances the main clock one second during the download so timed UI updates run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> activity.findViewById(R.id.lySpeedSuccess).getVisibility() == View.VISIBLE);
        // The whole body was sent before success was shown.
        assertTrue(slow[1]);
        // The shown speed is a number followed by a KB/S or MB/S unit.
        assertTrue(text(activity, R.id.tvSpeedValueSuccess).matches("[0-9.]+ (KB|MB)/S"));

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // Back finishes the screen, and the speed log reaches the server once.
        await(() -> server.api.logs("speed").size() == 1);
        org.json.JSONArray runs = new org.json.JSONArray(server.api.logs("speed").get(0));
        // The array may hold earlier runs; the last one is this run.
        JSONObject run = runs.getJSONObject(runs.length() - 1);
        assertEquals("Cafe", run.getString("ssid"));
        // Status 0 for a run that completed.
        assertEquals(0, run.getInt("status"));
        assertTrue(run.getLong("speed") > 0);
        assertTrue(run.has("longitude"));
    }

    @Test
    public void speedIsBytesPerSecondAndTheTipTurnsAt200KB() {
        SpeedMeasureUtil util = SpeedMeasureUtil.getInstance(app);
        // 3000 ms and 614400 bytes give 204800 B/s, which divided by 1024 is exactly 200.0 KBps,
        // with the tip6 text.
        ReflectionHelpers.setField(util, "elapsedms", 3000);
        ReflectionHelpers.setField(util, "bytesRead", 614400L);
        util.finishMeasure();
        shadowOf(getMainLooper()).idle();
        assertEquals("200.0", text(activity, R.id.tvTestingSpeed));
        assertEquals("KBps", text(activity, R.id.tvSpeedUnit));
        assertEquals(app.getString(R.string.speed_measure_tip6), text(activity, R.id.tvSpeedValuTips));

        // Three bytes fewer give 204799 B/s, just under 200 KB/s, and the tip changes to tip8.
        ReflectionHelpers.setField(util, "bytesRead", 614397L);
        util.finishMeasure();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.speed_measure_tip8), text(activity, R.id.tvSpeedValuTips));

        // Under 1 KB/s is still a speed.
        ReflectionHelpers.setField(util, "bytesRead", 1500L);
        // 1500 bytes over 3 s is 500 B/s, shown as 500 with no decimal.
        util.finishMeasure();
        shadowOf(getMainLooper()).idle();
        assertEquals("500", text(activity, R.id.tvTestingSpeed));
    }
}
