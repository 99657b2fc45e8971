/*
 * Runs three background services under Robolectric: RecordUploadService sends pending LogWifi rows
 * to a StubServer, PhoenixService starts the other services only once the first-launch flag is
 * cleared, and LockScreenService adds the speed ball and its detail panel as windows. setUp resets
 * shared singletons so no test sees another's database or service state. window finds a top-level
 * window view by searching each added view for a child id, which is how the ball and the panel are
 * told apart.
 */
package com.lanrolin.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrolin.R;
import com.lanrolin.db.LogWifi;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.AppState;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi log upload, the keep-alive watchdog and the floating speed ball. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ServiceTestSupport.resetSingletons();
    }

    private static LogWifi seen(String ssid, String bssid) {
        // Only the SSID and BSSID vary between rows; every other field is the same.
        return new LogWifi(null, ssid, bssid, "[WPA2-PSK-CCMP][ESS]", 1L, -50, "72.87", "19.07", null, null, "brand", false, 6);
    }

    @Test
    public void recordUploadServiceSendsThePendingLogRowsOnceAnHour() throws Exception {
        StubServer server = new StubServer(0).start();
        try {
            app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
            final WifiDatabaseHelper db = WifiDatabaseHelper.getInstance(app);
            // Two rows are queued, yet the server is expected to record a single "wifi" log entry
            // for them.
            db.insertOrReplaceLogWifis(Arrays.asList(seen("Cafe Corner", "a4:2b:b0:10:00:01"), seen("Station", "a4:2b:b0:10:00:02")));
            ServiceController<RecordUploadService> service = Robolectric.buildService(RecordUploadService.class).create().startCommand(0, 1);
            // The upload runs off the main thread, so the test waits until no rows are pending.
            ServiceTestSupport.await(() -> db.getPendingLogWifis().isEmpty());
            assertEquals(1, server.api.logs("wifi").size());

            db.insertOrReplaceLogWifis(Arrays.asList(seen("Late Net", "a4:2b:b0:10:00:03")));
            // A second start soon after the first leaves the new row queued: after idling, one row
            // is still pending.
            service.startCommand(0, 2);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, db.getPendingLogWifis().size());
            service.destroy();
        } finally {
            server.stop();
        }
    }

    @Test
    public void phoenixRestartsTheServicesOnceTheFirstRunIsOver() {
        // The first-launch flag is still at its initial value, so this start must launch no other
        // service.
        ServiceController<PhoenixService> phoenix = Robolectric.buildService(PhoenixService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        AppPreferences.setFirstLaunch(app, false);
        // With the flag cleared, the same service starts WifiManageService with flag 0, then
        // RecordUploadService, in that order.
        phoenix.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent wifi = shadowOf(app).getNextStartedService();
        assertEquals(WifiManageService.class.getName(), wifi.getComponent().getClassName());
        assertEquals(0, wifi.getIntExtra("flag", -1));
        assertEquals(RecordUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        phoenix.destroy();
    }

    private static View window(int id) {
        // The window manager shadow lists every view added as a window.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        for (View view : views) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void speedBallShowsOnTheLauncherAndATapOpensItsDetailPanel() {
        AppPreferences.setSpeedLauncher(app, true);
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        // onStartCommand is called on the service instance with flag 1, which adds the ball window
        // because speed-launcher mode was turned on above.
        service.get().onStartCommand(new Intent().putExtra("flag", 1), 0, 1);
        View ball = window(R.id.tvSpeedsLeft);
        assertNotNull(ball);

        // The static foreground flag is set only around the tap and put back in finally, so no
        // other test sees it set.
        AppState.foreground = true;
        try {
            long t = SystemClock.uptimeMillis();
            // DOWN then UP at the same point 50 ms apart make a tap, which swaps the ball window
            // for the detail panel.
            ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        } finally {
            AppState.foreground = false;
        }
        assertNotNull(window(R.id.rlPopContent));
        assertNull(window(R.id.tvSpeedsLeft));

        // Flag 2 removes the panel, and the ball does not come back.
        service.get().onStartCommand(new Intent().putExtra("flag", 2), 0, 2);
        assertNull(window(R.id.rlPopContent));
        assertNull(window(R.id.tvSpeedsLeft));
        service.destroy();
    }
}
