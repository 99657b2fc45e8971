/*
 * Checks WifiListInteractorImpl's rules against Robolectric's Wi-Fi manager, the app's database
 * and a local StubServer. Each test points the url_debug preference at a fresh server, resets
 * singletons and builds a new interactor, whose work thread tearDown quits. Every callback result
 * lands in got in arrival order, so assertions read it by index.
 */
package com.lanrolin.wifilist;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.lanrolin.db.MyWifi;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.model.api.SortWifiList;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.utils.AesCipher;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.lanrolin.services.ServiceTestSupport.await;
import static com.lanrolin.wifilist.WifiListPageTest.scan;
import static org.junit.Assert.*;

/** The rules the list rests on: how the scan becomes rows and marks, the query, the map counts. */
@RunWith(RobolectricTestRunner.class)
public class WifiListRulesTest {
    /**
     * Capability strings as ScanResult.capabilities carries them: WPA marks a secured network,
     * OPEN one with no key management.
     */
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]", OPEN = "[ESS]";
    private final Application app = RuntimeEnvironment.getApplication();
    private WifiListInteractorImpl interactor;
    private StubServer server;
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0).start();
        // commit() writes synchronously, so the URL is stored before the interactor below is
        // created.
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        ServiceTestSupport.resetSingletons();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        interactor = new WifiListInteractorImpl(app);
    }

    @After
    public void tearDown() {
        interactor.quitWorkThread();
        server.stop();
    }

    /**
     * Returns filtered, available and vip at indexes 0, 1 and 2; the scan is copied because
     * Arrays.asList gives a fixed-size list. Callers read the result at once, relying on the
     * callback running before sortScan returns; after onNoData the list stays empty.
     */
    private List<List<WifiInfoModel>> sort(ScanResult... scan) {
        final List<List<WifiInfoModel>> out = new ArrayList<>();
        interactor.sortScan(new ArrayList<>(Arrays.asList(scan)), new WifiListInteractor.DataCallback() {
            @Override
            public void onDataReady(List<WifiInfoModel> filtered, List<WifiInfoModel> available, List<WifiInfoModel> vip,
                                    Map<String, List<ScanResult>> groupedBySsid, String autoTipSsid) {
                out.addAll(Arrays.asList(filtered, available, vip));
                got.add(autoTipSsid);
            }

            @Override
            public void onNoData() {
                got.add("no data");
            }
        });
        return out;
    }

    /**
     * Flattens rows into text such as "Own Typed=1 locked, ", keeping the trailing separator, so
     * one compare checks both order and marks.
     */
    private static String types(List<WifiInfoModel> rows) {
        StringBuilder out = new StringBuilder();
        for (WifiInfoModel row : rows) {
            out.append(row.getScanResult().SSID).append('=').append(row.getType()).append(row.isLocked() ? " locked" : "").append(", ");
        }
        return out.toString();
    }

    /**
     * Own Config is saved only in the device's Wi-Fi configurations, Own Typed in the user's
     * stored Wi-Fi, and both shared networks carry passwords encrypted with "pk"; Shared High
     * alone has qualityLevel 5.
     */
    @Test
    public void marksComeFromTheDeviceTheStoreAndTheServer() {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in double quotes; ScanResult.SSID has none.
        config.SSID = "\"Own Config\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(config);
        WifiDatabaseHelper db = WifiDatabaseHelper.getInstance(app);
        Gson gson = new Gson();
        // Gson.fromJson(String) parses leniently, so single quotes and unquoted names are
        // accepted.
        db.saveMyWifi(gson.fromJson("{ssid:'Own Typed',bssid:'00:00:00:00:01:01',lp:'" + AesCipher.encrypt("pw", "REPLACE_WITH_AES_KEY") + "'}", MyWifi.class));
        String sp = AesCipher.encrypt("pw", "pk");
        db.insertOrReplaceServiceWifis("pk", new ArrayList<>(Arrays.asList(
                gson.fromJson("{ssid:'Shared Low',bssid:'00:00:00:00:02:01',sp:'" + sp + "'}", MyWifi.class),
                gson.fromJson("{ssid:'Shared High',bssid:'00:00:00:00:03:01',sp:'" + sp + "'}", MyWifi.class))),
                new ArrayList<>(Collections.singletonList(gson.fromJson("{ssid:'Shared High',bssid:'00:00:00:00:03:01',qualityLevel:5}", SortWifiList.class))), "r1");

        // Shared High is expected ahead of Shared Low although its signal is weaker (-70 against
        // -40 dBm), which only its qualityLevel sets apart; Locked, the strongest signal, still
        // sorts near the end.
        List<List<WifiInfoModel>> rows = sort(scan("Locked", "00:00:00:00:04:01", WPA, -30), scan("Shared Low", "00:00:00:00:02:01", WPA, -40),
                scan("Own Typed", "00:00:00:00:01:01", WPA, -45), scan("Shared High", "00:00:00:00:03:01", WPA, -70),
                scan("Cafe Open", "00:00:00:00:05:01", OPEN, -50), scan("RailWire Wi-Fi", "00:00:00:00:06:01", OPEN, -55),
                scan("SampleNet FreeWiFi", "00:00:00:00:07:01", OPEN, -60), scan("Own Config", "00:00:00:00:08:01", WPA, -65));
        // free ones first, the best-rated shared one ahead; then the open and the locked ones
        assertEquals("Shared High=2 locked, Shared Low=2 locked, Own Typed=1 locked, RailWire Wi-Fi=7, SampleNet FreeWiFi=6, "
                + "Own Config=1 locked, Locked=3 locked, Cafe Open=4, ", types(rows.get(0)));
        // Six of the eight scanned rows count as available.
        assertEquals(6, rows.get(1).size());
        assertEquals("SampleNet FreeWiFi=6, ", types(rows.get(2)));
        // the auto-verify tip goes to the first auto-verifiable network until it has been shown
        assertEquals("RailWire Wi-Fi", got.get(0));
        // Once the tip is marked shown, the same network yields an empty string, not null.
        AppPreferences.markAutoTipShowed(app);
        sort(scan("RailWire Wi-Fi", "00:00:00:00:06:01", OPEN, -55));
        assertEquals("", got.get(1));
        // A scan with only an empty SSID ends in onNoData instead of onDataReady.
        sort(scan("", "00:00:00:00:09:01", OPEN, -20));
        assertEquals("no data", got.get(2));
    }

    /**
     * The first query holds an open network, a secured one at -85 dBm and one on 5180 MHz, a 5 GHz
     * channel; none qualifies, and NOTHING_TO_QUERY must arrive before queryWifiInfo returns, as
     * nothing waits for it.
     */
    @Test
    public void freeWifiQueryAsksOnlyForSecuredNetworksInReach() throws Exception {
        WifiListInteractor.QueryCallback callback = new WifiListInteractor.QueryCallback() {
            @Override
            public void onSuccess(String responseString, String requestParams) {
                got.add(responseString);
            }

            @Override
            public void onError(int statusCode) {
                got.add(statusCode);
            }
        };
        ScanResult far5g = scan("Cafe Corner", "a4:2b:b0:10:00:01", WPA, -70);
        far5g.frequency = 5180;
        interactor.queryWifiInfo(Arrays.asList(row(scan("Cafe Open", "00:00:00:00:05:01", OPEN, -40)),
                row(scan("Bandra Books", "a4:2b:b0:10:00:02", WPA, -85)), row(far5g)), callback);
        assertEquals(Collections.<Object>singletonList(WifiListInteractor.NOTHING_TO_QUERY), got);

        // The same Cafe Corner at -70 dBm, with the frequency scan() gives, does qualify, so the
        // request reaches the stub server.
        interactor.queryWifiInfo(Collections.singletonList(row(scan("Cafe Corner", "a4:2b:b0:10:00:01", WPA, -70))), callback);
        await(() -> got.size() == 2);
        assertTrue(String.valueOf(got.get(1)), String.valueOf(got.get(1)).contains("\"ssid\":\"Cafe Corner\""));
    }

    /**
     * Only the scan result is set; other fields keep their defaults.
     */
    private static WifiInfoModel row(ScanResult result) {
        WifiInfoModel model = new WifiInfoModel();
        model.setScanResult(result);
        return model;
    }

    /**
     * With no stored place, loadWifiMap must report NO_LOCATION before returning.
     */
    @Test
    public void mapCountsAroundTheStoredPlace() throws Exception {
        WifiListInteractor.MapCallback callback = new WifiListInteractor.MapCallback() {
            @Override
            public void onResult(int dist, int count) {
                got.add(count + " within " + dist + " m");
            }

            @Override
            public void onError(int errorCode) {
                got.add(errorCode);
            }
        };
        interactor.loadWifiMap(callback);
        assertEquals(Collections.<Object>singletonList(WifiListInteractor.NO_LOCATION), got);

        // 100 m south of Bandra Books; Cafe Corner and the station are a little further
        AppPreferences.setLatitude(app, "19.0752");
        AppPreferences.setLongitude(app, "72.8810");
        interactor.loadWifiMap(callback);
        await(() -> got.size() == 2);
        // onResult(100, 3) formats as "3 within 100 m": count, then distance.
        assertEquals("3 within 100 m", got.get(1));
    }
}
