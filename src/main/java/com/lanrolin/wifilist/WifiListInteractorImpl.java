/*
 * Turns raw Wi-Fi scans into the list's rows and answers the list's server queries. setScanData
 * stores a copy of the scan for getScanResult and posts sortScan to a private HandlerThread.
 * sortScan groups the results by SSID, classifies one result per SSID through buildModel, orders
 * the rows and calls back on that same thread. queryWifiInfo and loadWifiMap post JSON through
 * ReinforcedHttpClient and reshape the reply inside decodeResponse, while postRefreshEvent,
 * pauseScan and resumeScan share the scanPaused flag. quitWorkThread must come last, since scans
 * posted after it are never sorted.
 */
package com.lanrolin.wifilist;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrolin.activities.map.MapPresenterImpl;
import com.lanrolin.db.MyWifi;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.model.WifiMapModel;
import com.lanrolin.model.WifiMaps;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.utils.AesCipher;
import com.lanrolin.utils.ApiConfig;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.http.ReinforcedHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Row types (WifiInfoModel type, network id and mark type alike, as WifiListAdapter2 and
 * WifiIconUtil label them): 1 own (configured on the device or our own password stored),
 * 2 shared (a password the server shared), 3 secured with no password known, 4 open,
 * 6 open VIP network, 7 open and auto-verifiable. isLocked() means "needs a password" (the lock
 * icon); isSecure() marks the row of the current connection.
 */
public class WifiListInteractorImpl implements WifiListInteractor {

    private static final String TAG = "WifiListFragmentInteractorImpl";
    public static final int TYPE_OWN = 1;
    public static final int TYPE_SHARED = 2;
    public static final int TYPE_LOCKED = 3;
    public static final int TYPE_OPEN = 4;
    public static final int TYPE_VIP = 6;
    public static final int TYPE_AUTO = 7;
    /** Radius of the free Wi-Fi counted around the user. */
    static final int MAP_RANGE_METRES = 2000;

    private final Context context;
    private final WifiManagerHelper wifiHelper;
    /**
     * Runs sortScan off the main thread; started in the constructor and stopped only by
     * quitWorkThread.
     */
    private final HandlerThread workThread = new HandlerThread("wifi_list");
    private final Handler workHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole by setScanData and read by getScanResult, possibly from another thread,
     * hence volatile.
     */
    private volatile List<ScanResult> lastScan = new ArrayList<>();
    /**
     * Checked only by postRefreshEvent; resumeScan clears it and scans at once.
     */
    private boolean scanPaused = false;

    public WifiListInteractorImpl(Context context) {
        this.context = context.getApplicationContext();
        wifiHelper = WifiManagerHelper.getInstance(context);
        // The thread must be started before getLooper, which otherwise returns null instead of
        // waiting for the looper.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    @Override
    public void postRefreshEvent() {
        // Runs on the main looper, so the bus event is posted from the main thread whatever thread
        // calls this.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ScanResult> results = wifiHelper.getScanResults();
                if (results != null && !results.isEmpty()) {
                    // Posts a copy, so subscribers don't share the helper's list; an empty or null
                    // scan posts nothing but still rescans unless paused.
                    BusProvider.getBus().post(new ScanResultsEvent(new ArrayList<>(results)));
                }
                if (!scanPaused) {
                    wifiHelper.scanWifi();
                }
            }
        });
    }

    @Override
    public ScanResult getScanResult(String bssid) {
        if (bssid == null) {
            return null;
        }
        for (ScanResult result : lastScan) {
            if (bssid.equalsIgnoreCase(result.BSSID)) {
                return result;
            }
        }
        return null;
    }

    @Override
    public void queryWifiInfo(List<WifiInfoModel> wifiList, final QueryCallback callback) {
        // A fresh key per request, kept in the closure so decodeResponse can pass it to onSuccess.
        final String userAesKey = AesCipher.generateKey();
        String json = buildQueryJson(wifiList);
        // An empty body means no request is sent, and the callback hears NOTHING_TO_QUERY
        // synchronously, on the caller's thread.
        if (TextUtils.isEmpty(json)) {
            callback.onError(NOTHING_TO_QUERY);
            return;
        }
        ReinforcedHttpClient.getInstance(context).postWithKeyChecked(userAesKey, "/api/wifi/query", json,
                new ReinforcedHttpClient.ResponseCallback() {
                    @Override
                    public String decodeResponse(String responseString) {
                        // The decoded answer reaches the caller only through onSuccess here; this
                        // code never uses the empty string it returns.
                        callback.onSuccess(super.decodeResponse(responseString), userAesKey);
                        return "";
                    }

                    @Override
                    public void onNoNetwork() {
                        callback.onError(ReinforcedHttpClient.NO_RESPONSE);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        callback.onError(statusCode);
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        callback.onError(ReinforcedHttpClient.BAD_RESPONSE);
                    }
                });
    }

    /** The secured networks strong enough to be worth a password, as the map asks for them. */
    private String buildQueryJson(List<WifiInfoModel> wifiList) {
        // Unwraps each row to its ScanResult, so the query is built from the raw scan, not from
        // the row models.
        List<ScanResult> results = new ArrayList<>();
        for (WifiInfoModel model : wifiList) {
            results.add(model.getScanResult());
        }
        return MapPresenterImpl.buildScanJson(context, results);
    }

    @Override
    public void setScanData(List<ScanResult> scanResults, final DataCallback callback) {
        // Copied so later changes to the caller's list don't reach lastScan or the sort.
        final List<ScanResult> results = new ArrayList<>(scanResults);
        lastScan = results;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                sortScan(results, callback);
            }
        });
    }

    /**
     * Reports every outcome through exactly one call on callback, made on the thread running it,
     * which is the worker when setScanData posted it.
     */
    void sortScan(List<ScanResult> results, DataCallback callback) {
        CommUtil.sortScanResultsByLevel(results);
        Map<String, List<ScanResult>> grouped = new LinkedHashMap<>();
        for (ScanResult result : results) {
            String ssid = CommUtil.formatSsid(result.SSID);
            // Results whose formatted SSID is empty are dropped, so a scan made only of such
            // results ends in onNoData.
            if (TextUtils.isEmpty(ssid)) {
                continue;
            }
            // The LinkedHashMap keeps SSIDs in the order of their first level-sorted result, which
            // sets the row order before the score sort.
            if (!grouped.containsKey(ssid)) {
                grouped.put(ssid, new ArrayList<ScanResult>());
            }
            grouped.get(ssid).add(result);
        }
        if (grouped.isEmpty()) {
            callback.onNoData();
            return;
        }
        // These stay empty when not connected or when the SSID is invalid; since empty SSIDs were
        // never grouped, no row is then marked connected.
        String connectedSsid = "";
        String connectedBssid = "";
        if (wifiHelper.isWifiConnected()) {
            WifiInfo info = wifiHelper.updateConnectionInfo();
            if (CommUtil.isValidSsid(info)) {
                connectedSsid = CommUtil.formatSsid(info.getSSID());
                connectedBssid = info.getBSSID();
            }
        }
        wifiHelper.rebuildConfigMap();
        WifiDatabaseHelper dbHelper = WifiDatabaseHelper.getInstance(context);
        WifiInfoModel connected = null;
        List<WifiInfoModel> available = new ArrayList<>();
        List<WifiInfoModel> others = new ArrayList<>();
        List<WifiInfoModel> vip = new ArrayList<>();
        String autoTipSsid = "";
        for (Map.Entry<String, List<ScanResult>> entry : grouped.entrySet()) {
            // The group's first result in level-sorted order stands for the whole SSID.
            ScanResult result = entry.getValue().get(0);
            if (entry.getKey().equals(connectedSsid)) {
                // the access point in use stands for its SSID, whatever the strongest one is
                for (ScanResult same : entry.getValue()) {
                    if (same.BSSID != null && same.BSSID.equalsIgnoreCase(connectedBssid)) {
                        result = same;
                    }
                }
            }
            WifiInfoModel model = buildModel(result, dbHelper);
            if (entry.getKey().equals(connectedSsid)) {
                model.setSecure(true);
                connected = model;
            } else if (model.getType() == TYPE_LOCKED || model.getType() == TYPE_OPEN) {
                others.add(model);
            } else {
                available.add(model);
                if (model.getType() == TYPE_VIP) {
                    vip.add(model);
                }
                // Only the first auto-verifiable row in list order gets the tip, and no row gets
                // it once the preference says it was shown.
                if (model.getType() == TYPE_AUTO && TextUtils.isEmpty(autoTipSsid)
                        && !AppPreferences.isAutoTipShowed(context)) {
                    autoTipSsid = result.SSID;
                }
            }
        }
        // the best-rated shared networks first, the stronger first among equals
        Collections.sort(available, new Comparator<WifiInfoModel>() {
            @Override
            public int compare(WifiInfoModel m1, WifiInfoModel m2) {
                // Sorts by descending score; Collections.sort is stable, so equal scores keep
                // their grouped order.
                return m2.getScore() - m1.getScore();
            }
        });
        // Worked example: connected A, shared B scoring 5, own C scoring 8 and open D give
        // filtered [A, C, B, D] and available [C, B].
        List<WifiInfoModel> filtered = new ArrayList<>();
        if (connected != null) {
            filtered.add(connected);
        }
        filtered.addAll(available);
        filtered.addAll(others);
        Logger.i(TAG, "sortScan filtered = " + filtered.size() + " available = " + available.size());
        callback.onDataReady(filtered, available, vip, grouped, autoTipSsid);
    }

    /**
     * Classifies one scan result; open networks never get a stored score, so they keep the model's
     * default score in the sort.
     */
    private WifiInfoModel buildModel(ScanResult result, WifiDatabaseHelper dbHelper) {
        WifiInfoModel model = new WifiInfoModel();
        model.setScanResult(result);
        boolean locked = WifiManagerHelper.isRequirePassword(result.capabilities);
        model.setLocked(locked);
        model.setRssi(WifiManagerHelper.getSignalLevel(result.level));
        model.setSignalLevel(WifiManagerHelper.getSignalLevel(result.level));
        String ssid = CommUtil.formatSsid(result.SSID);
        int type;
        if (!locked) {
            // Auto-verify is checked before VIP, so an SSID that is both becomes TYPE_AUTO and is
            // left out of the vip list.
            if (CommUtil.canAutoVerify(context, ssid)) {
                type = TYPE_AUTO;
            } else if (CommUtil.isVipSsid(context, ssid)) {
                type = TYPE_VIP;
            } else {
                type = TYPE_OPEN;
            }
        } else {
            // Looked up by BSSID and SSID together; a stored score is copied only when it is not
            // null.
            MyWifi stored = dbHelper.getExistWifi(result.BSSID, result.SSID);
            if (stored != null && stored.getScore() != null) {
                model.setScore(stored.getScore());
            }
            // A device configuration or a non-empty stored Lp is checked first, so such a network
            // is TYPE_OWN even when getPwd also gives a password.
            if (wifiHelper.containsConfig(result.SSID, result.capabilities)
                    || (stored != null && !TextUtils.isEmpty(stored.getLp()))) {
                type = TYPE_OWN;
            } else if (stored != null && !TextUtils.isEmpty(CommUtil.getPwd(stored))) {
                type = TYPE_SHARED;
            } else {
                type = TYPE_LOCKED;
            }
        }
        model.setType(type);
        model.setNetworkId(type);
        model.setMarkType(type);
        return model;
    }

    @Override
    public void loadWifiMap(final MapCallback callback) {
        final double latitude;
        final double longitude;
        try {
            // The coordinates are stored as strings; a value that doesn't parse means there is no
            // location yet.
            latitude = Double.parseDouble(AppPreferences.getLatitude(context));
            longitude = Double.parseDouble(AppPreferences.getLongitude(context));
        } catch (NumberFormatException e) {
            callback.onError(NO_LOCATION);
            return;
        }
        // Both zero is taken as no location rather than as a real point.
        if (latitude == 0 && longitude == 0) {
            callback.onError(NO_LOCATION);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", String.valueOf(latitude));
            json.put("longitude", String.valueOf(longitude));
            json.put("range", String.valueOf(MAP_RANGE_METRES));
        } catch (JSONException e) {
            Logger.e(TAG, "loadWifiMap " + e);
        }
        ReinforcedHttpClient.getInstance(context).postEncryptChecked("/api/wifi/mapv2", json.toString(),
                new ReinforcedHttpClient.ResponseCallback() {
                    @Override
                    public String decodeResponse(String responseString) {
                        // The reply is reduced to two numbers here; the empty return value carries
                        // nothing.
                        WifiMapModel map = CommUtil.fromJson(super.decodeResponse(responseString), WifiMapModel.class);
                        int count = 0;
                        double nearest = 0;
                        if (map != null && map.getWifiMapList() != null) {
                            for (WifiMaps spot : map.getWifiMapList()) {
                                // Note the argument order: longitude comes before latitude, for
                                // both points.
                                double distance = CommUtil.calculateDistance(longitude, latitude, spot.getLongitude(), spot.getLatitude());
                                // The first hotspot seeds the minimum, so a list of one gives its
                                // own distance; no hotspots give onResult(0, 0).
                                if (count == 0 || distance < nearest) {
                                    nearest = distance;
                                }
                                count++;
                            }
                        }
                        // Rounded to whole metres, e.g. 1234.6 becomes 1235.
                        callback.onResult((int) Math.round(nearest), count);
                        return "";
                    }

                    @Override
                    public void onNoNetwork() {
                        callback.onError(ReinforcedHttpClient.NO_RESPONSE);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        callback.onError(statusCode);
                    }
                });
    }

    @Override
    public void updateVipDatausage(ReinforcedHttpClient.ResponseCallback callback) {
        // The VIP network counts the traffic of the device it sees; the MAC it told last time goes
        // along so it can tell the same device apart.
        String url = ApiConfig.loadBaseUrl(context) + "/api/wifi/vipusage?ssid="
                + Uri.encode(CommUtil.formatSsid(wifiHelper.getConnectedSsid()))
                + "&mac=" + Uri.encode(AppPreferences.getClientMac(context));
        ReinforcedHttpClient.getInstance(context).getChecked(url, callback);
    }

    @Override
    public void pauseScan() {
        scanPaused = true;
    }

    @Override
    public void resumeScan() {
        scanPaused = false;
        // Wi-Fi is switched on before the scan, since a scan with Wi-Fi off finds nothing.
        wifiHelper.enableWifi();
        wifiHelper.scanWifi();
    }

    @Override
    public void quitWorkThread() {
        // Drops any postRefreshEvent runnables still waiting on the main looper.
        mainHandler.removeCallbacksAndMessages(null);
        // Quitting discards sorts still queued, so their callbacks never fire, and later
        // setScanData posts are not run.
        workThread.quit();
    }
}
