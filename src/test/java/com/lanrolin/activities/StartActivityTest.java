package com.lanrolin.activities;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanrolin.services.RecordUploadService;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.services.WifiManageService;
import com.lanrolin.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash (launcher) screen; AppStartTest follows it with the constants loaded. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtAServerThatIsDown() throws Exception {
        ServiceTestSupport.resetSingletons();
        StubServer server = new StubServer(0).start();
        server.stop();
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
    }

    @Test
    public void firstLaunchStartsTheServicesAndShowsTheNotification() {
        assertTrue(AppPreferences.isFirst(app));
        StartActivity_ splash = Robolectric.buildActivity(StartActivity_.class).setup().get();
        Intent wifiService = shadowOf(app).getNextStartedService();
        assertEquals(WifiManageService.class.getName(), wifiService.getComponent().getClassName());
        assertEquals(0, wifiService.getIntExtra("flag", -1));
        assertEquals(RecordUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        splash.goToMainActivity();
        assertFalse(AppPreferences.isFirst(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(101));
        // Leaving clears the poll: no second MainActivity later.
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Constants that arrive after the splash left do not open MainActivity again.
        splash.goToMainActivity();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void serverDownStillLeavesAfterTheMinimumTime() throws Exception {
        long start = System.currentTimeMillis();
        StartActivity_ splash = Robolectric.buildActivity(StartActivity_.class).setup().get();
        Intent next = null;
        while (next == null && System.currentTimeMillis() - start < 8000) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The failure counts as loaded, so it does not wait the 4.2 s for constants.
        long waited = System.currentTimeMillis() - start;
        assertTrue("waited " + waited, waited >= 1800 && waited < 4200);
        assertFalse(app.getSharedPreferences("constant", Context.MODE_PRIVATE).contains("server_diff_time"));
    }
}
