package com.lanrolin.utils.database;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.lanrolin.db.BaseRecord;
import com.lanrolin.db.CDao;
import com.lanrolin.db.FlowRecord;
import com.lanrolin.db.LogWifi;
import com.lanrolin.db.LogWifiDao;
import com.lanrolin.db.MyWifi;
import com.lanrolin.db.TrafficRecord;
import com.lanrolin.model.api.SortWifiList;
import com.lanrolin.utils.AesCipher;
import com.lanrolin.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiDatabaseHelperTest {

    private static final String KEY = "REPLACE_WITH_AES_KEY";
    private Context ctx;
    private WifiDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // The helper is a process-wide singleton; each test opens it anew on its own database.
        for (String name : new String[]{"instance", "appContext"}) {
            Field field = WifiDatabaseHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ctx = RuntimeEnvironment.getApplication();
        db = WifiDatabaseHelper.getInstance(ctx);
    }

    @Test
    public void storesOwnAndServerSharedPasswords() throws Exception {
        db.insertOrReplaceWifiThread("Cafe", "aa:bb:cc:dd:ee:ff", "[WPA2-PSK]", "secret", 7);
        MyWifi own = null;
        for (int i = 0; i < 100 && own == null; i++) {
            Thread.sleep(20);
            own = db.getExistWifi("aa:bb:cc:dd:ee:01", "Cafe");
        }
        assertNotNull(own);
        assertNotEquals("secret", own.getLp());
        assertEquals("secret", AesCipher.decrypt(own.getLp(), KEY));
        assertNull(db.getExistWifi("aa:bb:cc:dd:ee:ff", "Other"));

        Gson gson = new Gson();
        List<MyWifi> shared = new ArrayList<>();
        shared.add(gson.fromJson("{ssid:'Cafe',bssid:'aa:bb:cc:dd:ee:ff',sp:'p1',sps:['a','b']}", MyWifi.class));
        shared.add(gson.fromJson("{ssid:'Shop',bssid:'11:22:33:44:55:66',sp:'p2'}", MyWifi.class));
        List<SortWifiList> sort = new ArrayList<>();
        sort.add(gson.fromJson("{ssid:'Shop',bssid:'11:22:33:44:55:66',qualityLevel:3}", SortWifiList.class));
        db.insertOrReplaceServiceWifis("pk", shared, sort, "r1");

        MyWifi cafe = db.getExistWifi("aa:bb:cc:dd:ee:ff", "Cafe");
        assertEquals(own.getId(), cafe.getId());
        assertEquals("secret", AesCipher.decrypt(cafe.getLp(), KEY));
        assertEquals("p1,pk", AesCipher.decrypt(cafe.getSp(), KEY));
        assertEquals("a__b__,pk", AesCipher.decrypt(cafe.getSpsString(), KEY));
        assertEquals(Integer.valueOf(0), cafe.getScore());
        MyWifi shop = db.getExistWifi("11:22:33:44:55:66", "Shop");
        assertEquals("r1", shop.getRid());
        assertEquals(Integer.valueOf(3), shop.getScore());
        assertEquals("p2,pk", AesCipher.decrypt(shop.getSp(), KEY));

        // The offline database is not shipped, so its lookups stay empty.
        assertEquals("", db.getGallipotPwd("aa:bb:cc:dd:ee:ff", "Cafe"));
        assertNull(db.getExistWifiGallipot("aa:bb:cc:dd:ee:ff", "Cafe"));
    }

    @Test
    public void queuesWifiLogsForUpload() {
        List<LogWifi> logs = new ArrayList<>();
        logs.add(log("Cafe", "aa:bb:cc:dd:ee:ff", "116.30", "39.90", null));
        logs.add(log("NoPlace", "aa:bb:cc:dd:ee:01", "0", "0", null));
        logs.add(log("Known", "aa:bb:cc:dd:ee:02", "", "", "pw"));
        db.insertOrReplaceLogWifis(logs);
        List<LogWifi> pending = db.getPendingLogWifis();
        assertEquals(2, pending.size());

        db.markLogWifisUploaded(pending);
        assertTrue(db.getPendingLogWifis().isEmpty());
        // A few metres is the same place; a move of about 100 m queues the network again.
        db.insertOrReplaceLogWifi(log("Cafe", "aa:bb:cc:dd:ee:ff", "116.30001", "39.90", null));
        assertTrue(db.getPendingLogWifis().isEmpty());
        db.insertOrReplaceLogWifi(log("Cafe", "aa:bb:cc:dd:ee:ff", "116.30", "39.901", ""));
        pending = db.getPendingLogWifis();
        assertEquals(1, pending.size());
        assertEquals("39.901", pending.get(0).getLatitude());

        // 5001-10000 rows: only uploaded ones go; above 10000: all go.
        LogWifiDao dao = db.getDaoSession(ctx).getLogWifiDao();
        addLogs(dao, 4999, true);
        db.deleteExcessLogWifis();
        assertEquals(1, dao.count());
        addLogs(dao, 10000, false);
        db.deleteExcessLogWifis();
        assertEquals(0, dao.count());
    }

    @Test
    public void keepsSignalCheckStateAndBlacklist() {
        assertEquals(0, db.getSignalCheckState("b1", "Cafe"));
        db.updateSignalDetected("b1", "Cafe", true);
        assertEquals(0, db.getSignalCheckState("b1", "Cafe"));
        db.insertOrReplaceSignalCheck("b1", "Cafe", true);
        assertEquals(1, db.getSignalCheckState("b1", "Cafe"));
        db.updateSignalDetected("b1", "Cafe", true);
        assertEquals(2, db.getSignalCheckState("b1", "Cafe"));
        assertEquals(0, db.getSignalCheckState("b2", "Cafe"));
        db.insertOrReplaceSignalCheck("b1", "Cafe", false);
        db.updateSignalDetected("b1", "Cafe", true);
        assertEquals(0, db.getSignalCheckState("b1", "Cafe"));

        assertFalse(db.isInBlackList("\"Cafe\"", "b1"));
        db.addBlackList("\"Cafe\"", "b1");
        assertTrue(db.isInBlackList("Cafe", "b1"));
        assertTrue(db.isInBlackList("\"Cafe\"", "b1"));
        assertFalse(db.isInBlackList("Cafe", "b2"));
    }

    @Test
    public void keepsDataSaverAppsWithStatus() {
        db.insertOrReplaceApp("com.a", 0);
        db.insertOrReplaceApp("com.b", -1);
        db.insertOrReplaceApp("com.c", 1);
        db.insertOrReplaceApp("com.b", -1);
        assertEquals(Collections.singletonList("com.a"), names(db.getBlockedApps()));
        assertEquals(Collections.singletonList("com.b"), names(db.getPendingDeleteApps()));

        db.resetPendingApps();
        assertTrue(db.getPendingDeleteApps().isEmpty());
        assertEquals(Collections.singletonList("com.a"), names(db.getBlockedApps()));

        db.insertOrUpdateDailyTraffic(Collections.singletonMap("com.a", 1L));
        db.deleteApp("com.a");
        assertNull(db.getAppByName("com.a"));
        assertTrue(db.getBlockedApps().isEmpty());
        assertEquals(0, db.getTodayTraffic());
    }

    @Test
    public void savesTrafficPerAppPerDayCappedAndConsumptionPerMonth() {
        Map<String, Long> counts = new HashMap<>();
        counts.put("com.a", 10L);
        counts.put("com.b", null);
        db.insertOrUpdateDailyTraffic(counts);
        long a = db.getSavedTrafficByPackage().get("com.a");
        assertTrue(a >= 320 && a <= 630);
        assertEquals(Long.valueOf(0), db.getSavedTrafficByPackage().get("com.b"));
        db.insertOrUpdateDailyTrafficScaled(Collections.singletonMap("com.b", 1L));
        long b = db.getSavedTrafficByPackage().get("com.b");
        assertTrue(b >= 160 && b <= 319);
        assertEquals(a + b, db.getTodayTraffic());

        db.insertOrUpdateDailyTraffic(Collections.singletonMap("com.a", 100000L));
        assertEquals(102400 + b, db.getTodayTraffic());
        assertEquals(102400 + b, db.getTotalTraffic());
        assertEquals(1, db.getTrafficDailyReports().size());

        db.insertOrUpdateMonthlyConsumption(Collections.singletonMap("com.a", 1000L));
        db.insertOrUpdateMonthlyConsumption(Collections.singletonMap("com.a", 1000L));
        long month = db.getMonthlyConsumptionMap().get("com.a");
        assertTrue(month >= 320000 && month <= 638000);
        assertEquals(1, db.getMonthlyConsumptionMap().size());
    }

    @Test
    public void countsConnectionsPerNetworkAndDay() {
        assertTrue(db.getConnectedRecords("b1", "Cafe").isEmpty());
        TrafficRecord first = db.insertOrUpdateConnectedInfo(db.getConnectedRecords("b1", "Cafe"), "b1", "Cafe");
        assertNotNull(first);
        assertNull(db.insertOrUpdateConnectedInfo(db.getConnectedRecords("b1", "Cafe"), "b1", "Cafe"));
        db.insertOrUpdateConnectedInfo(db.getConnectedRecords("b2", "Cafe"), "b2", "Cafe");
        List<TrafficRecord> records = db.getConnectedRecords("b1", "Cafe");
        assertEquals(1, records.size());
        assertEquals(Long.valueOf(2), records.get(0).getCount());

        db.updateConnectedInfoCount(records, "b1", "Cafe");
        db.updateConnectedInfoCount(db.getConnectedRecords("b1", "Cafe"), "b1", "Cafe");
        assertEquals(Integer.valueOf(2), db.getConnectedRecords("b1", "Cafe").get(0).getUpdateCount());

        // A record from an earlier day starts a new one.
        CDao dao = db.getDaoSession(ctx).getCDao();
        first.setTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        dao.update(first);
        assertNotNull(db.insertOrUpdateConnectedInfo(db.getConnectedRecords("b1", "Cafe"), "b1", "Cafe"));
        assertEquals(2, db.getConnectedRecords("b1", "Cafe").size());
    }

    @Test
    public void findsFlowRecordsByDay() {
        long now = System.currentTimeMillis();
        assertTrue(db.getFlowMonitorsByTime(now).isEmpty());
        db.saveFlowMonitor(flow(now - 24 * 3600 * 1000L, 3L));
        db.saveFlowMonitor(flow(now, 5L));
        List<FlowRecord> today = db.getFlowMonitorsByTime(now);
        assertEquals(1, today.size());
        assertEquals(Long.valueOf(5), today.get(0).getUpload());
        assertEquals(2, db.getAllFlowMonitors().size());
    }

    private static LogWifi log(String ssid, String bssid, String lon, String lat, String password) {
        LogWifi log = new LogWifi();
        log.setSsid(ssid);
        log.setBssid(bssid);
        log.setLongitude(lon);
        log.setLatitude(lat);
        log.setPassword(password);
        return log;
    }

    private static void addLogs(LogWifiDao dao, int n, boolean uploaded) {
        List<LogWifi> logs = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            LogWifi log = log("S" + i, "b" + i, "1", "1", null);
            log.setIsUpload(uploaded);
            logs.add(log);
        }
        dao.insertInTx(logs);
    }

    private static List<String> names(List<BaseRecord> apps) {
        List<String> names = new ArrayList<>();
        for (BaseRecord app : apps) {
            names.add(app.getName());
        }
        return names;
    }

    private static FlowRecord flow(long time, long upload) {
        FlowRecord flow = new FlowRecord();
        flow.setName(TimeUtils.toDayString(time));
        flow.setUpload(upload);
        return flow;
    }
}
