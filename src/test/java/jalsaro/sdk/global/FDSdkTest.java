package jalsaro.sdk.global;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jalsaro.sdk.global.device.UserActionTracker;
import jalsaro.sdk.global.upload.DataUploader;
import jalsaro.sdk.global.upload.DatabaseHelper;
import jalsaro.sdk.global.upload.HttpClient;
import jalsaro.sdk.global.util.SessionHolder;
import jalsaro.sdk.global.util.SharedPrefs;
import stubserver.StubServer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK alone, initialised by the test rather than by the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FDSdkTest {

    private StubServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0).start();
        ctx = RuntimeEnvironment.getApplication();
        freshSdk();
        SharedPrefs.putString(ctx, HttpClient.SERVER_URL_KEY, server.baseUrl());
    }

    /**
     * What a new process starts without: the screen sessions earlier tests' screens left in the
     * tracker, and the upload store opened in an earlier test's application with what it kept.
     */
    public static void freshSdk() {
        ReflectionHelpers.setStaticField(UserActionTracker.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(FDSdkTest.class.getClassLoader(),
                "jalsaro.sdk.global.upload.PendingDataStore"), "dbHelper", null);
        ReflectionHelpers.setStaticField(DataUploader.class, "pendingList", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static List<String> await(StubServer server, String path, int count) throws InterruptedException {
        for (int i = 0; i < 200 && server.jalsaroUploads.records(path).size() < count; i++) {
            Thread.sleep(50);
        }
        return server.jalsaroUploads.records(path);
    }

    @Test
    public void initAndScreenSessionAreUploaded() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x1401A8C0; // 192.168.1.20, the phone
        dhcp.gateway = 0x0100007F; // 127.0.0.1, the router
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        FDSdk.getInstance().init(ctx);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FDSdk.getInstance().onStart(activity, (ViewGroup) activity.findViewById(android.R.id.content));
        FDSdk.getInstance().onStop();

        JSONObject session = new JSONObject(await(server, "/jalsaro/session", 1).get(0));
        assertEquals(SessionHolder.sessionId, session.getString("SessionId"));
        JSONObject extras = session.getJSONObject("Extras");
        assertEquals("Activity", extras.getString("ScreenName"));
        assertTrue(extras.getLong("EndTime") >= extras.getLong("StartTime"));

        String device = await(server, "/jalsaro/device", 1).get(0);
        assertTrue(device, device.contains("\"DeviceInfo\"") && device.contains("\"DeviceHWInfo\""));
        assertTrue(device, device.contains("\"RouterIP\":\"127.0.0.1\""));
        assertTrue(SharedPrefs.getBoolean(ctx, "onInit", false));
    }

    @Test
    public void levelsInRangeAreUploaded() throws Exception {
        SharedPrefs.putBoolean(ctx, "onInit", true);
        FDSdk.getInstance().init(ctx);
        FDSdk.getInstance().reportStageLevel(1);
        FDSdk.getInstance().reportRevenueLevel(10);
        assertThrows(IllegalArgumentException.class, () -> FDSdk.getInstance().reportStageLevel(0));
        assertThrows(IllegalArgumentException.class, () -> FDSdk.getInstance().reportRevenueLevel(11));

        JSONObject stage = new JSONObject(await(server, "/jalsaro/stage", 1).get(0));
        assertEquals("1", stage.getJSONObject("Extras").getString("StageLevel"));
        JSONObject payment = new JSONObject(await(server, "/jalsaro/payment", 1).get(0));
        assertEquals("10", payment.getJSONObject("Extras").getString("RevenueLevel"));
    }

    @Test
    public void eachUserActiveReportsAFreshFix() throws Exception {
        SharedPrefs.putBoolean(ctx, "onInit", true);
        FDSdk.getInstance().init(ctx);
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        double[] latitudes = {19.07, 28.63}; // Mumbai, then Delhi
        for (int i = 0; i < latitudes.length; i++) {
            FDSdk.getInstance().userActive();
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(latitudes[i]);
            fix.setLongitude(72.87);
            shadowOf(locations).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            String geo = await(server, "/jalsaro/geo", i + 1).get(i);
            assertTrue(geo, geo.contains("\"" + latitudes[i] + "\""));
        }
    }
}
