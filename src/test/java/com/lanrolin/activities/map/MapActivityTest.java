/*
 * Drives the map screen end to end under Robolectric. Each test stores shared networks on the
 * server through the client from ApiTestBase, then opens the map the way another screen launches
 * it. It feeds fixes and scan results through the Otto bus and reads the outcome from the camera,
 * snackbar, panels and the map's drawn lists. The helpers form one pipeline: place seeds data,
 * open starts the screen, locate and scan supply events, and tap turns a LatLng into touches at
 * its projected point. idle and waitUntil advance the main looper until the asserted state
 * appears, and close tears the screen down after each test.
 */
package com.lanrolin.activities.map;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lanrolin.R;
import com.lanrolin.activities.TransparentActivity;
import com.lanrolin.activities.UserSupportActivity_;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.LocationEvent;
import com.lanrolin.otto.model.RequestLocationEvent;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.http.ApiTestBase;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map as the Wi-Fi list opens it, against the stand-in server holding the places stored here. */
public class MapActivityTest extends ApiTestBase {

    private static final LatLng USER = new LatLng(48.85, 2.35);
    /**
     * 0.00072 degrees of latitude at roughly 111 km per degree is about 80 m, the distance the
     * route test expects to see as "80 m".
     */
    private static final LatLng PIN = new LatLng(48.85072, 2.35); // 80 m north of USER
    /**
     * Set by open and read by close; it stays null in a test that fails before opening the map.
     */
    private ActivityController<MapActivity_> controller;
    private MapActivity activity;

    @After
    public void close() {
        // Skips teardown when the test never got as far as open.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void opensAtTheDefaultPlaceThenFollowsTheUserLocation() throws Exception {
        // A one-element array, because the anonymous subscriber cannot assign to a captured local
        // but can change an array slot.
        final int[] requests = {0};
        Object listener = new Object() {
            @Subscribe
            public void on(RequestLocationEvent event) {
                requests[0]++;
            }
        };
        // Registered only around open, so only the location requests made while the map starts are
        // counted.
        BusProvider.getBus().register(listener);
        open();
        BusProvider.getBus().unregister(listener);
        assertTrue(requests[0] > 0);
        // Before any fix arrives, the camera must sit on this fixed default target.
        assertEquals(new LatLng(19.075176, 72.879743), activity.getMap().getCameraPosition().target);
        locate(USER);
        // The camera may not reach the fix in the first looper pass, so the test polls instead of
        // asserting once.
        waitUntil(() -> USER.equals(activity.getMap().getCameraPosition().target));
    }

    @Test
    public void loadsTheFreeWifiAroundTheUser() throws Exception {
        place("Near One", "02:00:00:00:00:01", PIN);
        // At latitude 48.85, 0.0011 degrees of longitude is about 0.0011 × 111 km × cos 48.85° ≈
        // 80 m east of USER.
        place("Near Two", "02:00:00:00:00:02", new LatLng(48.85, 2.3511));
        // 0.01 degrees north is about 1.1 km away, so the count of 2 shows this place falls
        // outside the loaded area.
        place("Far Away", "02:00:00:00:00:03", new LatLng(48.86, 2.35));
        open();
        locate(USER);
        waitUntil(() -> shows(2));
        // drawn reads GoogleMap's private marker list, so the user's own marker is counted too.
        assertEquals(3, drawn("markers")); // two pins and the user's own place
    }

    @Test
    public void aTappedPinShowsItsRouteAndGoDrawsIt() throws Exception {
        place("Cafe Route", "02:00:00:00:00:11", PIN);
        navigateTo(PIN);
        // The address panel shows the pin's coordinates with five decimals, so 2.35 appears as
        // 2.35000.
        assertEquals("48.85072, 2.35000", activity.addressText.getText().toString());
        assertEquals(activity.getString(R.string.map_route_info_distance, "80 m"), activity.distanceText.getText().toString());
        // After Go is pressed the button reads "end", and one polyline holds the drawn route.
        assertEquals(activity.getString(R.string.end), activity.goButton.getText().toString());
        assertEquals(1, drawn("polylines"));
    }

    @Test
    public void arrivingQueriesTheScanAndShowsTheSharedWifiFound() throws Exception {
        place("Cafe Arrive", "02:00:00:00:00:21", PIN);
        navigateTo(PIN);
        locate(PIN);
        // The scan carries the same SSID and BSSID that place stored, so the arrival check finds
        // the shared network.
        BusProvider.getBus().post(new ScanResultsEvent(scan("Cafe Arrive", "02:00:00:00:00:21")));
        // The report button appearing is the signal that arrival handling has finished.
        waitUntil(() -> activity.reportButton.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.map_free_wifi_reached), activity.distanceText.getText().toString());
        // The locally stored password must be the "pw-" plus BSSID that place uploaded.
        assertEquals("pw-02:00:00:00:00:21", CommUtil.getPwd(WifiDatabaseHelper.getInstance(context)
                .getExistWifi("02:00:00:00:00:21", "Cafe Arrive")));
        activity.reportButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkOrLocationTheMapPromptsAndOpensTheSettings() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks mobile data as disconnected, so the map finds no network and shows the wl_gprs
        // prompt.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        // Location permissions are granted, so the only thing missing is the disabled GPS and
        // network providers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Registers an activity for the location-settings intent, so that intent has something to
        // resolve to.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "LocationSettings";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), settings);
        open();
        dialog(R.string.wl_gprs).findViewById(R.id.tvDialogPositive).performClick();
        // The network prompt's positive button opens the Wi-Fi settings, and the location prompt's
        // button opens the location settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        dialog(R.string.dialog_gps_no_open).findViewById(R.id.tvDialogPositive).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // 800 ms of looper time lets the delayed tip run; it starts TransparentActivity with
        // which_tip 0.
        idle(800);
        Intent tip = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(0, tip.getIntExtra("which_tip", -1));
    }

    @Test
    public void onlyGroupsOfMoreThanThreeClusterAndATapZoomsInBeforeRouting() throws Exception {
        LatLng group = new LatLng(48.84928, 2.35); // 80 m south of USER
        for (int i = 1; i <= 4; i++) {
            // The BSSID suffixes are 01 to 04. Four networks share one point, so they should merge
            // into a single cluster.
            place("Group " + i, "02:00:00:00:01:0" + i, group);
        }
        for (int i = 1; i <= 3; i++) {
            // Three networks at PIN stay as separate pins, because only groups of more than three
            // are clustered.
            place("Trio " + i, "02:00:00:00:02:0" + i, PIN);
        }
        open();
        locate(USER);
        waitUntil(() -> shows(7));
        // shows(7) counts all seven networks, while only five markers are drawn: one cluster,
        // three pins and the user.
        assertEquals(5, drawn("markers")); // one cluster, three pins and the user's own place
        tap(group);
        // The first tap on the cluster zooms the camera to the map's maximum level and does not
        // open the address panel.
        waitUntil(() -> activity.getMap().getCameraPosition().zoom == activity.getMap().getMaxZoomLevel());
        assertEquals(View.GONE, activity.addressPanel.getVisibility());
        tap(group);
        // At maximum zoom a second tap on the same point opens the route panel.
        waitUntil(() -> activity.addressPanel.getVisibility() == View.VISIBLE);
    }

    @Test
    public void arrivalIsCheckedWithin20MetresAndAMissingWifiOpensTheReport() throws Exception {
        place("Cafe Miss", "02:00:00:00:00:31", PIN);
        navigateTo(PIN);
        // 0.00027 degrees × 111 km ≈ 30 m, outside the 20 m arrival radius.
        locate(new LatLng(PIN.latitude - 0.00027, PIN.longitude)); // 30 m short
        BusProvider.getBus().post(new ScanResultsEvent(scan("Nobody Shares", "0e:00:00:00:00:99")));
        // Two seconds of looper time pass with no report button, because a fix 30 m short triggers
        // no arrival check.
        idle(2000);
        assertEquals(View.GONE, activity.reportButton.getVisibility());
        // 0.000135 degrees ≈ 15 m, inside the radius, so the scan is now checked and the network
        // is missing from it.
        locate(new LatLng(PIN.latitude - 0.000135, PIN.longitude)); // 15 m short
        BusProvider.getBus().post(new ScanResultsEvent(scan("Nobody Shares", "0e:00:00:00:00:99")));
        waitUntil(() -> activity.reportButton.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.map_free_wifi_missing), activity.distanceText.getText().toString());
        Thread.sleep(500); // a walk, not a double tap (FastClickUtil) after Go
        activity.reportButton.performClick();
        assertEquals(UserSupportActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the report resets the button to "go".
        assertEquals(activity.getString(R.string.go), activity.goButton.getText().toString());
    }

    @Test
    public void afterACameraMoveTheScanTipLoadsTheNewAreaZoomingInFirst() throws Exception {
        LatLng away = new LatLng(48.85, 2.38); // 2.2 km east
        place("Home Spot", "02:00:00:00:03:01", PIN);
        place("Away One", "02:00:00:00:03:02", away);
        // 0.00072 degrees north of away, about 80 m, so both Away places belong to the new area.
        place("Away Two", "02:00:00:00:03:03", new LatLng(48.85072, 2.38));
        open();
        locate(USER);
        // Only Home Spot lies near USER; the Away places are about 2.2 km east and are not loaded
        // yet.
        waitUntil(() -> shows(1));
        activity.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(away, 12));
        // Moving the camera away replaces the snackbar text with the tap-to-scan prompt.
        waitUntil(() -> activity.getString(R.string.map_tap_to_scan).equals(activity.snackbarText.getText().toString()));
        activity.radarView.findViewById(R.id.llScanTip).performClick();
        waitUntil(() -> shows(2));
        // Loading the new area first brings the camera from zoom 12 to exactly 16.
        assertEquals(16f, activity.getMap().getCameraPosition().zoom, 0f);
    }

    private void open() {
        // The map is launched from a plain activity with the generated intent builder, so the
        // intent it records is the one a real launch would send.
        Activity list = Robolectric.setupActivity(Activity.class); // the screen the list lives in
        MapActivity_.intent(list).start();
        // setup runs the full create, start and resume sequence on the recorded intent.
        controller = Robolectric.buildActivity(MapActivity_.class, shadowOf(list).getNextStartedActivity()).setup();
        activity = controller.get();
        // 600 ms of looper time lets the startup posts run before the test acts.
        idle(600);
    }

    /** Opens the map at USER, taps the pin at the place, waits for its route and taps Go. */
    private void navigateTo(LatLng place) throws Exception {
        open();
        locate(USER);
        waitUntil(() -> shows(1));
        tap(place);
        waitUntil(() -> activity.addressPanel.getVisibility() == View.VISIBLE);
        // Lets the route panel settle for 600 ms of looper time before Go is clicked.
        idle(600);
        activity.goButton.performClick();
    }

    /** Stores a shared network at a place the way the app's Wi-Fi log upload does. */
    private void place(String ssid, String bssid, LatLng at) throws Exception {
        Recorder stored = new Recorder();
        // Locale.US keeps a dot as the decimal separator, and %f writes six decimals, for example
        // 48.850720. The password is "pw-" plus the BSSID.
        client.postEncryptWithInitChecked("/api/wifi/log", String.format(Locale.US, "[{\"ssid\":\"%s\",\"bssid\":\"%s\","
                + "\"capabilities\":\"[WPA2-PSK-CCMP][ESS]\",\"password\":\"pw-%s\",\"latitude\":%f,\"longitude\":%f}]",
                ssid, bssid, bssid, at.latitude, at.longitude), stored);
        // Blocks until the upload callback fires, so the server holds the place before the map
        // asks for the area.
        stored.await();
    }

    private static List<ScanResult> scan(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        // A strong level on 2437 MHz (channel 6) builds a single WPA2 result for ScanResultsEvent.
        result.level = -50;
        result.frequency = 2437;
        return Collections.singletonList(result);
    }

    /**
     * The fix goes straight onto the bus as a LocationEvent, so no LocationManager provider is
     * involved.
     */
    private static void locate(LatLng at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        BusProvider.getBus().post(new LocationEvent(location));
    }

    private void tap(LatLng at) {
        // Converts the coordinate to screen pixels with the current projection, so the result
        // depends on the camera at the moment of the call.
        Point point = activity.getMap().getProjection().toScreenLocation(at);
        View surface = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // A down and an up at the same point with zero timestamps make a tap on the map fragment's
        // view.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    /** Whether the snackbar tells of this many free Wi-Fi (its text up to the range). */
    private boolean shows(int count) {
        // The text is formatted with the count and a range of 0, then cut before the last '0'. The
        // kept prefix matches whatever range the screen actually shows, provided the range is that
        // last '0'.
        String text = activity.getString(R.string.map_get_free_wifi_count, count, 0);
        return activity.snackbarText.getText().toString().startsWith(text.substring(0, text.lastIndexOf('0')));
    }

    private int drawn(String kind) throws Exception {
        // Reads a private field by name, so kind must name a List field declared on GoogleMap.
        Field field = GoogleMap.class.getDeclaredField(kind);
        field.setAccessible(true);
        return ((List<?>) field.get(activity.getMap())).size();
    }

    private Dialog dialog(int content) {
        // Several dialogs can be shown at once, so the dialog is picked by its content text. The
        // AssertionError names the missing text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) dialog.findViewById(R.id.tvDialogContent);
            if (dialog.isShowing() && text.getText().toString().equals(activity.getString(content))) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog " + activity.getString(content));
    }

    private static void idle(long millis) {
        // The main looper is paused, so nothing delayed runs until its clock is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 100 ms looper time plus 20 ms of real sleep for background threads;
        // that is at most 20 s of looper time before the final assert reports "timed out".
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
