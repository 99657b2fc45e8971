package com.lanrolin.utils.http;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.lanrolin.db.LogWifi;
import com.lanrolin.model.ShareAppInfo;
import com.lanrolin.model.api.AvailableWifiModel;
import com.lanrolin.model.api.InitModel;
import com.lanrolin.utils.AesCipher;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.route.RouteParser;
import com.lanrolin.utils.route.RouteUrlBuilder;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApiJobsTest extends ApiTestBase {

    private static String scan(String ssid, String bssid) {
        return "{\"bssid\":\"" + bssid + "\",\"ssid\":\"" + ssid
                + "\",\"capabilities\":\"[WPA2-PSK-CCMP][ESS]\",\"level\":-55,\"isConfig\":false,\"isMyWifi\":false}";
    }

    private AvailableWifiModel query(String key, String scanJson) throws Exception {
        Recorder answer = new Recorder();
        client.postWithKeyChecked(key, "/api/wifi/query", scanJson, answer);
        return CommUtil.fromJson(answer.await(), AvailableWifiModel.class);
    }

    @Test
    public void queryForScannedNetworksGivesTheStoredSharedPassword() throws Exception {
        String key = AesCipher.generateKey();
        AvailableWifiModel model = query(key, "[" + scan("Cafe Corner", "A4:2B:B0:10:00:01") + ","
                + scan("Unknown Net", "0e:00:00:00:00:01") + "]");
        assertEquals(1, model.getAvailableWifiList().size());
        WifiDatabaseHelper db = WifiDatabaseHelper.getInstance(context);
        db.insertOrReplaceServiceWifis(key, model.getAvailableWifiList(), model.getSortWifiList(), model.getRid());
        assertEquals("coffee2024", CommUtil.getPwd(db.getExistWifi("a4:2b:b0:10:00:01", "Cafe Corner")));
    }

    @Test
    public void reportAndFeedbackAreStored() throws Exception {
        Recorder report = new Recorder();
        client.postEncryptWithInitChecked("/api/wifi/report",
                "[{\"bssid\":\"a4:2b:b0:10:00:02\",\"ssid\":\"Bandra Books\",\"issues\":[2]}]", report);
        assertEquals("1000", CommUtil.fromJson(report.await(), InitModel.class).getCode());
        Recorder feedback = new Recorder();
        client.postNormal("/api/feedback", new FormBody.Builder()
                .add("body", "{\"content\":\"too slow\",\"contact\":\"me@example.com\"}").build(), feedback);
        feedback.await();
        assertTrue(server.api.reports().get(0).contains("Bandra Books"));
        assertTrue(server.api.feedback().get(0).contains("too slow"));
    }

    @Test
    public void anUploadedWifiLogRowFeedsALaterQuery() throws Exception {
        LogWifi row = new LogWifi();
        row.setSsid("Home Net");
        row.setBssid("10:20:30:40:50:60");
        row.setPassword("hunter22");
        row.setLatitude("19.0700");
        row.setLongitude("72.8800");
        row.setTimestamp(System.currentTimeMillis());
        row.setIsUpload(false);
        final WifiDatabaseHelper db = WifiDatabaseHelper.getInstance(context);
        db.insertOrReplaceLogWifis(Collections.singletonList(row));
        LogUploader.uploadLogWifis(context, client);
        await(() -> db.getPendingLogWifis().isEmpty());
        String key = AesCipher.generateKey();
        AvailableWifiModel model = query(key, "[" + scan("Home Net", "10:20:30:40:50:60") + "]");
        assertEquals("hunter22", AesCipher.decrypt(model.getAvailableWifiList().get(0).getSp(), key));
    }

    @Test
    public void journeyEventsGoUpWhenTheAppLeavesTheForeground() throws Exception {
        LogUploader.eventType = "1";
        LogUploader.events.add("B3");
        LogUploader.events.add("A1");
        LogUploader.startWifiManageService(context);
        assertTrue(LogUploader.events.isEmpty());
        await(() -> !server.api.logs("events").isEmpty());
        String sent = server.api.logs("events").get(0);
        assertTrue(sent, sent.contains("[\"B3\",\"A1\"]") && sent.contains("\"eventType\":\"1\""));
    }

    @Test
    public void routeComesBackParsed() throws Exception {
        Recorder answer = new Recorder();
        client.getChecked(RouteUrlBuilder.buildRouteUrl(new LatLng(19.0753, 72.8799), new LatLng(19.0761, 72.8810)), answer);
        answer.await();
        ShareAppInfo route = RouteParser.parseRoute(answer.raw);
        assertEquals("146 m", route.getDistanceText());
        List<LatLng> line = PolyUtil.decode(route.getEncodedPolyline());
        assertEquals(2, line.size());
        assertEquals(72.8810, line.get(1).longitude, 1e-5);
    }
}
