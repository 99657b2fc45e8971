/*
 * Drives MyVpnService through Robolectric with VpnService.Builder shadowed, so the service's start
 * path runs on the JVM against a temp file instead of a TUN device. Each test starts the service
 * through MyVpnService's static entry points, and deliver() then hands the queued intent to one
 * ServiceController. That controller is created once and reused, so later commands reach the same
 * service instance. The test subscribes to the bus for IntHolder states. Installed packages, the
 * app database and RunningAppTask's static uid set decide each request. setUp resets singletons
 * and reports mobile data as connected; tearDown destroys the service and empties the uid set.
 */
package com.lanrolin.services;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.lanrolin.activities.MainActivity;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.event.IntHolder;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.process.RunningAppTask;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data saver's VPN service: start and stop, the per-request decision and the figures it saves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyVpnServiceTest.ShadowTunBuilder.class)
public class MyVpnServiceTest {
    /**
     * The same destination is used for every isRequestBreak call, so only the uid,
     * RunningAppTask's set and the mobile state change between the assertions.
     */
    private static final String URL = "tcp://93.184.216.34:443";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every IntHolder value posted on the bus, in order; the start test waits for 1 and then
     * checks the last entry.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Null until the first deliver(). tearDown destroys it only if a test left it set, which is
     * why the start test nulls it after its own destroy.
     */
    private ServiceController<MyVpnService> controller;

    /**
     * The host has no TUN device and its address parsing is libcore's: the builder keeps nothing
     * and establish() hands over a plain file in the TUN's place.
     */
    @Implements(className = "android.net.VpnService$Builder")
    public static class ShadowTunBuilder {
        /**
         * The builder being shadowed; each override returns it, so the service's chained builder
         * calls keep working.
         */
        @RealObject
        private VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            // Opens a new empty temp file read-write and returns its descriptor as the established
            // interface, so the service's driver gets a real descriptor to read and write.
            return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    /**
     * Registers a package in the shadow PackageManager with INTERNET requested and granted and the
     * given uid, so uid lookups resolve to that package. The label is the text after the last dot:
     * "com.whatsapp" gives "whatsapp". A name with no dot keeps the whole name, since lastIndexOf
     * returns -1.
     */
    public static void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Subscribe
    public void onVpnState(IntHolder state) {
        states.add(state.getValue());
    }

    @Before
    public void setUp() {
        // Resetting clears the bus's handler maps, so registering must come after it or this
        // subscriber would be dropped.
        ServiceTestSupport.resetSingletons();
        BusProvider.getBus().register(this);
        // The blocking test shows requests pass once mobile data is down, so every test starts
        // with it connected.
        mobile(true);
    }

    @After
    public void tearDown() {
        BusProvider.getBus().unregister(this);
        if (controller != null) {
            controller.destroy();
        }
        // The uid set is static and outlives the test, so a uid left in it would count as a
        // running app in the next test.
        RunningAppTask.getUids().clear();
    }

    /**
     * Replaces the mobile NetworkInfo in the shadow ConnectivityManager, setting both the detailed
     * and the coarse state to CONNECTED or DISCONNECTED.
     */
    private void mobile(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the intent the app last sent to the service, as the system would. */
    private MyVpnService deliver() {
        // Takes the oldest queued service start, and the assertion requires that it is addressed
        // to MyVpnService. If nothing was started, this is null and the next line throws.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MyVpnService.class.getName(), intent.getComponent().getClassName());
        // Only the first delivery builds and creates the service; later ones reuse it, so start
        // and stop reach one instance as they would on a device.
        if (controller == null) {
            controller = Robolectric.buildService(MyVpnService.class, intent).create();
        }
        // Runs onStartCommand with no flags and start id 1, then returns the service for the
        // caller's checks.
        return controller.withIntent(intent).startCommand(0, 1).get();
    }

    @Test
    public void startAsksConsentThenRunsTheDriverAndStopEndsIt() throws Exception {
        // A non-null prepare intent means the user has not agreed yet, so the service must ask
        // instead of starting.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        MyVpnService.startService(app);
        deliver();
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), consent.getComponent().getClassName());
        // Consent is asked through MainActivity, with prepare_vpn set to 2.
        assertEquals(2, consent.getIntExtra("prepare_vpn", 0));

        // Consent given: the next start is not ignored.
        ShadowVpnService.setPrepareResult(null);
        MyVpnService.startService(app);
        MyVpnService service = deliver();
        // State 1 comes from the driver's own work, so the main looper is polled until it arrives;
        // while running, the stored status is -1.
        ServiceTestSupport.await(() -> states.contains(1));
        assertEquals(-1, AppPreferences.getVpnStatus(app));

        // Stop is another intent through the same controller; the service ends itself, after which
        // the status is 0.
        MyVpnService.stopService(app);
        deliver();
        ServiceTestSupport.await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(0, AppPreferences.getVpnStatus(app));
        // After destroy, the last posted state is 0 and the stored status reads -1 again.
        controller.destroy();
        controller = null;
        assertEquals(Integer.valueOf(0), states.get(states.size() - 1));
        assertEquals(-1, AppPreferences.getVpnStatus(app));
    }

    @Test
    public void blocksManagedBackgroundAppsOnMobileAndCapsTheSavedFigurePerAppPerDay() throws Exception {
        // Three apps with distinct uids. The database marks whatsapp and twitter with 0, which the
        // assertions below show as blocked, and notes with 1, which is let through.
        install("com.whatsapp", 10061);
        install("com.example.notes", 10062);
        install("com.twitter.android", 10063);
        WifiDatabaseHelper db = WifiDatabaseHelper.getInstance(app);
        db.insertOrReplaceApp("com.whatsapp", 0);
        db.insertOrReplaceApp("com.twitter.android", 0);
        db.insertOrReplaceApp("com.example.notes", 1);
        // This queues a start of the service for deliver() to run. The uid map fills in the
        // background, hence the wait until allUidPkg holds 10062.
        MyVpnService.refreshUidList(app);
        final MyVpnService service = deliver();
        ServiceTestSupport.await(() -> ((Map<?, ?>) ReflectionHelpers.getField(service, "allUidPkg")).containsKey(10062));

        // A managed app that is not running, with mobile up, gets 1. Uid 1000 has no package
        // installed here and gets 0.
        assertEquals(1, service.isRequestBreak(URL, 10061));
        assertEquals(0, service.isRequestBreak(URL, 10062));
        assertEquals(0, service.isRequestBreak(URL, 1000));
        // Once in RunningAppTask's set, the same app passes with 0.
        RunningAppTask.getUids().add(10061);
        assertEquals(0, service.isRequestBreak(URL, 10061));
        RunningAppTask.getUids().clear();
        // With mobile data down, nothing is blocked.
        mobile(false);
        assertEquals(0, service.isRequestBreak(URL, 10061));
        mobile(true);

        // Each pass makes one blocked request each for whatsapp and twitter and one allowed
        // request for notes. With the one before the loop, notes ends at 1001 allowed requests.
        for (int i = 0; i < 1000; i++) {
            service.isRequestBreak(URL, 10061);
            service.isRequestBreak(URL, 10063);
            service.isRequestBreak(URL, 10062);
        }
        // The figures are read only after a time tick reaches the service; idling the main looper
        // delivers the broadcast first.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Map<String, Long> saved = db.getSavedTrafficByPackage();
        // Saved traffic is capped per app per day at 102400, so over a thousand blocked whatsapp
        // requests give exactly 102400. Notes was never blocked and has no entry.
        assertEquals(Long.valueOf(102400), saved.get("com.whatsapp"));
        assertEquals(Long.valueOf(102400), saved.get("com.twitter.android"));
        assertNull(saved.get("com.example.notes"));
        // Today's total is the two capped apps: 2 × 102400 = 204800.
        assertEquals(204800, db.getTodayTraffic());
        // Allowed background requests of other apps make this month's figure, with no cap.
        long month = db.getMonthlyConsumptionMap().get("com.example.notes");
        // The check accepts 160 to 319 per request over notes' 1001 allowed requests, that is
        // 160160 to 319319; on failure the message shows the actual value.
        assertTrue(month + "", month >= 1001 * 160 && month <= 1001 * 319);
        assertFalse(db.getMonthlyConsumptionMap().containsKey("com.whatsapp"));
    }
}
