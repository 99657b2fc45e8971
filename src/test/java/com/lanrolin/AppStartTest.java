/*
 * Runs the app's start path under Robolectric against a StubServer. setUp points three settings
 * files at the server and seeds a Wi-Fi scan. The test builds the splash, drives the main looper
 * until the splash starts the main activity, and runs the services started so far by hand. It then
 * builds the main activity and waits for the scan results on the list page. Polling mixes real
 * sleeps with looper idling, because server answers come from real threads while UI work waits
 * until the main looper is idled. tearDown destroys those services and stops the server.
 */
package com.lanrolin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolin.activities.MainActivity;
import com.lanrolin.activities.StartActivity_;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.settings.SettingFragment_;
import com.lanrolin.wifilist.WifiListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import jalsaro.sdk.global.FDSdk;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (the README's start command): App, the splash with the stand-in server, then the main
 * screen with the Wi-Fi list page on Robolectric's Wi-Fi scan and the settings page. Prints what
 * each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private StubServer server;
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, so the server's address is read back through baseUrl instead of being
        // fixed here.
        server = new StubServer(0).start();
        ServiceTestSupport.resetSingletons();
        // Every server the app and its SDKs reach goes through these settings.
        prefs("constant").edit().putString("url_debug", server.baseUrl()).commit();
        // commit writes synchronously, so each URL is stored before any activity starts reading
        // it.
        prefs("jalsaro_sdk").edit().putString("FDServerUrl", server.baseUrl()).commit();
        prefs("talbenix_sdk").edit().putString("talbenix_server_url", server.baseUrl()).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The shadow returns these two networks from scans, one secured and one open; the open one
        // is checked in the final assertion.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Home-5G", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -45),
                scan("Station Free", "66:77:88:99:aa:bb", "[ESS]", -60)));
    }

    @After
    public void tearDown() {
        // Only services started through runStartedServices are tracked, so only they are destroyed
        // here.
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void startReachesTheMainScreen() throws Exception {
        // FDSdk.CTX is printed rather than asserted, so a missing SDK init does not fail the test.
        System.out.println("App: " + app.getClass().getName() + ", analytics SDK context set: " + (FDSdk.CTX != null));
        // setup takes the splash through its lifecycle up to resumed and visible; what it posts
        // then waits on the main looper.
        StartActivity_ splash = Robolectric.buildActivity(StartActivity_.class).setup().get();
        System.out.println("Splash: " + shows(splash.getWindow().getDecorView()));

        // Each round advances the main looper by 900 ms of virtual time so posted splash delays
        // elapse; await then sleeps real time so server replies can land. The loop ends at the
        // first started activity.
        Intent next = await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
            return shadowOf(splash).getNextStartedActivity();
        }, "the splash to open the main screen");
        // The splash is expected to have stored a server time offset before moving on.
        assertTrue("server time difference stored", prefs("constant").contains("server_diff_time"));
        System.out.println("Server time difference: " + prefs("constant").getLong("server_diff_time", 0) + " ms");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Done before MainActivity is built, so its bind calls find the registered services.
        runStartedServices();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs everything posted during setup, such as fragment transactions, before the pager is
        // inspected.
        shadowOf(getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpMain);
        // Two pages are expected, the Wi-Fi list and the settings, which are then looked up by
        // fragment type.
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Tab " + i + ": " + pager.getAdapter().getPageTitle(i));
        }
        WifiListFragment list = page(main, WifiListFragment.class);
        SettingFragment_ settings = page(main, SettingFragment_.class);
        assertNotNull("Wi-Fi list page", list);
        assertNotNull("settings page", settings);

        ListView rows = list.getView().findViewById(R.id.lvWifiList);
        // Returning null keeps await polling; the list counts as ready only once Home-5G appears,
        // because rows may be empty before the scan reaches the adapter.
        List<String> shown = await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            List<String> all = rows(rows);
            return all.toString().contains("Home-5G") ? all : null;
        }, "the scanned networks on the list page");
        System.out.println("Wi-Fi list page:");
        for (String row : shown) {
            System.out.println("  " + row);
        }
        assertTrue(shown.toString().contains("Station Free"));
        // Passing true includes switch states, so settings toggles print as on or off.
        System.out.println("Settings page: " + texts(settings.getView(), true));
    }

    /**
     * Robolectric records started services without running them: the host runs each once, for
     * the starts made so far, and lets the list page bind to them.
     */
    private void runStartedServices() throws ClassNotFoundException {
        // Drained into a list first, so each start is handled once; starts queued while these
        // services run stay pending for a later call.
        List<Intent> starts = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            starts.add(started);
        }
        for (Intent started : starts) {
            String name = started.getComponent().getClassName();
            // A service already running gets another onStartCommand with the new intent instead of
            // a second instance; its start id is always 2 here.
            if (running.containsKey(name)) {
                running.get(name).withIntent(started).startCommand(0, 2);
                continue;
            }
            // A new service goes through onCreate and a first onStartCommand with start id 1; its
            // class is loaded from the intent's component name.
            ServiceController<? extends Service> service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create().startCommand(0, 1);
            running.put(name, service);
            // Registers the service's binder for bindService calls naming this component, so later
            // binds connect to this instance directly.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(started.getComponent()),
                    started.getComponent(), service.get().onBind(started));
            System.out.println("Service running: " + name);
        }
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Fills a scan result through its public fields; every result gets the same frequency.
     */
    private static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        return result;
    }

    /**
     * Returns the first attached fragment of the given type, or null, which the test asserts
     * against.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter yields an empty list. Each row view is built fresh through getView with
        // no recycled view, and rows without visible text are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            String text = texts(adapter.getView(i, null, list), false);
            if (!text.isEmpty()) {
                rows.add(text);
            }
        }
        return rows;
    }

    /** The texts of the visible TextViews under a view, and if asked the switch states, joined with " | ". */
    private static String texts(View view, boolean switches) {
        List<String> out = new ArrayList<>();
        collect(view, out, false, switches);
        return String.join(" | ", out);
    }

    /** The visible views with an id under a view: id, and text or switch state. */
    private static String shows(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, true, true);
        return String.join(", ", out);
    }

    private static void collect(View view, List<String> out, boolean ids, boolean switches) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view gets a name only when ids are wanted and the id belongs to the app itself, i.e.
        // it is positive and its top byte is 0x7f; framework and generated ids stay unnamed.
        String name = ids && view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        // CompoundButton is tested before TextView because it is a TextView subclass. In id mode,
        // a switch is listed with its state only if it has a name.
        if (view instanceof CompoundButton && switches && (name != null || !ids)) {
            out.add((name != null ? name : "switch") + (((CompoundButton) view).isChecked() ? " on" : " off"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Text is trimmed and quoted, e.g. a view named title showing " Wi-Fi " gives title
            // "Wi-Fi".
            out.add((name != null ? name + " " : "") + "\"" + ((TextView) view).getText().toString().trim() + "\"");
        } else if (name != null) {
            out.add(name);
        }
        // Recurses only into visible groups, because an invisible or gone view returns at the top
        // together with its whole subtree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, ids, switches);
            }
        }
    }

    /** Lets real time pass for the server's answers while the main looper runs. */
    private static <T> T await(java.util.function.Supplier<T> step, String what) throws InterruptedException {
        // Up to 100 rounds with a 100 ms sleep each, about ten seconds plus the time the steps
        // take, before an AssertionError names what was awaited.
        for (int i = 0; i < 100; i++) {
            T value = step.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
