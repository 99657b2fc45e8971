package com.lanrolin.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanrolin.db.FlowRecord;
import com.lanrolin.db.LogWifi;
import com.lanrolin.model.PublicVerifyStateModel;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.AvailableWifiOtto;
import com.lanrolin.otto.model.BooleanEvent;
import com.lanrolin.otto.model.LocationEvent;
import com.lanrolin.otto.model.RequestLocationEvent;
import com.lanrolin.otto.model.ScanResultListEvent;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.otto.model.WifiStateEvent;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.ConnectVerifier;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NotificationHelper;
import com.lanrolin.utils.TimeUtils;
import com.lanrolin.utils.WifiBroadcastManager;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.process.RunningAppTask;
import com.lanrolin.wifilist.WifiListInteractor;
import com.lanrolin.wifilist.WifiListInteractorImpl;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's background service. It turns the Wi-Fi broadcasts into bus events (Wi-Fi on/off, scan
 * results, connection state and steps), answers RequestLocationEvent with LocationEvent, keeps the
 * Wi-Fi log queue and today's mobile traffic record, tracks the foreground app, reminds of networks
 * the app can join, and serves bound clients over a Messenger.
 * <p>
 * Start flags: 0 keep running, 5 the Wi-Fi list is showing (current results at once, then a scan
 * every 15 s), 4 the list is gone, 6/7 a connection with a typed password (extras wifimodel, pwd,
 * startTime, type 3 new configuration with netId / 4 old configuration) whose result is tracked.
 * <p>
 * Messenger: client 0 registers replyTo (answer 0), 1 unregisters, 2 checks the internet of the
 * current Wi-Fi (answer 1 at the start, then 2 reachable, 3 held by a login portal, 4 no Wi-Fi
 * connection, obj = WifiInfo; the result is saved as the network's verify state first). The same
 * check runs on each new connection.
 */
public class WifiManageService extends Service implements WifiBroadcastManager.WifiEventListener {

    private static final String TAG = "WifiManageService";
    private static final int MSG_SCAN = 10, MSG_TRAFFIC = 11, MSG_CONNECT_TIMEOUT = 12;
    private static final long SCAN_INTERVAL = 15 * 1000, TRAFFIC_INTERVAL = 60 * 1000, CONNECT_TIMEOUT = 30 * 1000;

    private final List<Messenger> clients = new ArrayList<>();
    private WifiBroadcastManager broadcastManager;
    private WifiManagerHelper wifiHelper;
    private RunningAppTask runningAppTask;
    private WifiListInteractor scanSorter;
    private LocationManager locationManager;
    private int lastState = -1;
    private String lastBssid;
    private WifiInfoModel pendingModel;
    private String pendingPwd;
    private int pendingType;
    private int pendingNetId;
    private long pendingStart;

    private final Handler clientHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.info(TAG, "client msg = " + msg.what);
            switch (msg.what) {
                case 0:
                    if (msg.replyTo != null && !clients.contains(msg.replyTo)) {
                        clients.add(msg.replyTo);
                    }
                    send(msg.replyTo, 0, null);
                    break;
                case 1:
                    clients.remove(msg.replyTo);
                    break;
                case 2:
                    checkInternet();
                    break;
            }
        }
    };
    private final Messenger messenger = new Messenger(clientHandler);

    private final Handler timer = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN:
                    wifiHelper.scanWifi();
                    sendEmptyMessageDelayed(MSG_SCAN, SCAN_INTERVAL);
                    break;
                case MSG_TRAFFIC:
                    recordTraffic();
                    sendEmptyMessageDelayed(MSG_TRAFFIC, TRAFFIC_INTERVAL);
                    break;
                case MSG_CONNECT_TIMEOUT:
                    Logger.info(TAG, "typed password connection timed out");
                    pendingModel = null;
                    break;
            }
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(this);
            postLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.debug(TAG, "location provider " + provider + " status " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            BusProvider.getBus().post(new BooleanEvent(true));
        }

        @Override
        public void onProviderDisabled(String provider) {
            BusProvider.getBus().post(new BooleanEvent(isLocationEnabled()));
        }
    };

    private final BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BusProvider.getBus().post(new BooleanEvent(isLocationEnabled()));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        wifiHelper = WifiManagerHelper.getInstance(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        BusProvider.getBus().register(this);
        broadcastManager = new WifiBroadcastManager(this);
        broadcastManager.registerWifiBroadCast(this);
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // The notification's buttons, observers and receivers live in the helper; it must exist in
        // this process for the persistent notification to work after the app's screens are gone.
        NotificationHelper.getInstance(this);
        runningAppTask = new RunningAppTask(this);
        scanSorter = new WifiListInteractorImpl(this);
        timer.sendEmptyMessage(MSG_TRAFFIC);
        startService(new Intent(this, PhoenixService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int flag = intent == null ? 0 : intent.getIntExtra("flag", 0);
        Logger.info(TAG, "onStartCommand flag = " + flag);
        switch (flag) {
            case 4:
                timer.removeMessages(MSG_SCAN);
                break;
            case 5:
                List<ScanResult> results = wifiHelper.getScanResults();
                BusProvider.getBus().post(new ScanResultListEvent(results == null ? new ArrayList<ScanResult>() : results));
                timer.removeMessages(MSG_SCAN);
                timer.sendEmptyMessage(MSG_SCAN);
                break;
            case 6:
            case 7:
                pendingModel = intent.getParcelableExtra("wifimodel");
                pendingPwd = intent.getStringExtra("pwd");
                pendingType = intent.getIntExtra("type", 4);
                pendingNetId = intent.getIntExtra("netId", -1);
                pendingStart = intent.getLongExtra("startTime", System.currentTimeMillis());
                timer.removeMessages(MSG_CONNECT_TIMEOUT);
                timer.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
                break;
            default:
                requestLocation();
                wifiHelper.scanWifi();
                break;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind " + intent.getStringExtra("data"));
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        broadcastManager.unregisterWifiBroadCast();
        unregisterReceiver(providerReceiver);
        BusProvider.getBus().unregister(this);
        locationManager.removeUpdates(locationListener);
        runningAppTask.stop();
        scanSorter.quitWorkThread();
        timer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onWifiEnabled() {
        BusProvider.getBus().post(new WifiEnabledEvent());
        wifiHelper.scanWifi();
    }

    @Override
    public void onWifiDisabled() {
        BusProvider.getBus().post(new WifiDisabledEvent());
    }

    @Override
    public void onWifiConnected() {
        NotificationHelper.getInstance(this).showSettleNotification();
        checkInternet();
        WifiInfo info = wifiHelper.updateConnectionInfo();
        if (pendingModel != null && pendingModel.getScanResult() != null && info != null
                && CommUtil.isSameSsid(pendingModel.getScanResult().SSID, info.getSSID())) {
            ScanResult scan = pendingModel.getScanResult();
            Logger.info(TAG, "typed password connected " + scan.SSID + " in " + (System.currentTimeMillis() - pendingStart) + " ms");
            // Type 3 connected with a configuration made from the typed password, so that password
            // is kept as the network's own; type 4 re-enabled the old configuration.
            if (pendingType == 3) {
                WifiDatabaseHelper.getInstance(this).insertOrReplaceWifiThread(scan.SSID, info.getBSSID(),
                        scan.capabilities, pendingPwd, pendingNetId);
            }
            pendingModel = null;
            timer.removeMessages(MSG_CONNECT_TIMEOUT);
        }
    }

    @Override
    public void onWifiDisconnected() {
        NotificationHelper.getInstance(this).showSettleNotification();
    }

    @Override
    public void onScanResultsAvailable(List<ScanResult> scanResults) {
        BusProvider.getBus().post(new ScanResultsEvent(scanResults));
        logScanResults(scanResults);
        remindAvailableWifi(scanResults);
    }

    /**
     * While no Wi-Fi is connected, the best network of the scan the app can join (own or shared
     * password, free) goes to the list page and, as the desktop reminder settings allow, to the
     * one-key notification.
     */
    private void remindAvailableWifi(List<ScanResult> scanResults) {
        scanSorter.setScanData(scanResults, new WifiListInteractor.DataCallback() {
            @Override
            public void onDataReady(List<WifiInfoModel> filtered, final List<WifiInfoModel> available, List<WifiInfoModel> vip,
                                    Map<String, List<ScanResult>> groupedBySsid, String autoTipSsid) {
                timer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (available.isEmpty() || wifiHelper.isWifiConnected()) {
                            return;
                        }
                        AvailableWifiOtto otto = new AvailableWifiOtto(available.get(0));
                        BusProvider.getBus().post(otto);
                        if (AppPreferences.isShowDeskRemind(WifiManageService.this)
                                && (!AppPreferences.isAvailableLauncher(WifiManageService.this) || RunningAppTask.isOnLauncher())) {
                            NotificationHelper notifications = NotificationHelper.getInstance(WifiManageService.this);
                            notifications.showFreeWifiNotification(notifications.typeOneKeyWifi, otto,
                                    CommUtil.formatSsid(available.get(0).getScanResult().SSID));
                        }
                    }
                });
            }

            @Override
            public void onNoData() {
            }
        });
    }

    /**
     * True when the state differs from the last one posted (a new BSSID counts as a new
     * connection).
     */
    @Override
    public boolean onWifiStateChanged(int wifiState, WifiInfo wifiInfo) {
        String bssid = wifiInfo == null ? null : wifiInfo.getBSSID();
        if (wifiState == lastState && (wifiState != 0 || (bssid != null && bssid.equals(lastBssid)))) {
            return false;
        }
        lastState = wifiState;
        lastBssid = bssid;
        BusProvider.getBus().post(new WifiInfoEvent(wifiState, wifiInfo));
        return true;
    }

    @Override
    public void onConnectionStateChanged(NetworkInfo.DetailedState detailedState, WifiInfo wifiInfo) {
        BusProvider.getBus().post(new WifiStateEvent(detailedState, wifiInfo));
        if (detailedState == NetworkInfo.DetailedState.FAILED && pendingModel != null) {
            Logger.info(TAG, "typed password rejected");
            pendingModel = null;
            timer.removeMessages(MSG_CONNECT_TIMEOUT);
        }
    }

    @Subscribe
    public void onRequestLocation(RequestLocationEvent event) {
        requestLocation();
    }

    private void send(Messenger client, int what, WifiInfo wifiInfo) {
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, what, wifiInfo));
        } catch (RemoteException e) {
            clients.remove(client);
        }
    }

    private void notifyClients(int what, WifiInfo wifiInfo) {
        for (Messenger client : new ArrayList<>(clients)) {
            send(client, what, wifiInfo);
        }
    }

    private void checkInternet() {
        final WifiInfo info = wifiHelper.updateConnectionInfo();
        if (!wifiHelper.isWifiConnected() || !CommUtil.isValidSsid(info)) {
            notifyClients(4, info);
            return;
        }
        ConnectVerifier.getInstance().check(this, new ConnectVerifier.NetworkCheckCallback() {
            @Override
            public void onBeforeStart() {
                notifyClients(1, info);
            }

            @Override
            public void onConnected() {
                saveVerifyState(info, 1);
                notifyClients(2, info);
            }

            @Override
            public void onNeedVerify() {
                saveVerifyState(info, -1);
                notifyClients(3, info);
            }
        });
    }

    private void saveVerifyState(WifiInfo info, int state) {
        PublicVerifyStateModel model = new PublicVerifyStateModel();
        model.setSsid(info.getSSID().replace("\"", ""));
        model.setBssid(info.getBSSID());
        model.setTime(System.currentTimeMillis());
        model.setState(state);
        AppPreferences.savePublicVerifyInfo(this, model);
    }

    private boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * One answer a request: a fresh fix from the network provider, or GPS when only GPS is on. With
     * no provider on, BooleanEvent(false) asks the screens to offer the location settings.
     */
    private void requestLocation() {
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            BusProvider.getBus().post(new BooleanEvent(false));
            return;
        }
        try {
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.warn(TAG, "no location permission: " + e);
        }
    }

    private void postLocation(Location location) {
        AppPreferences.setLatitude(this, String.valueOf(location.getLatitude()));
        AppPreferences.setLongitude(this, String.valueOf(location.getLongitude()));
        BusProvider.getBus().post(new LocationEvent(location));
    }

    /** Each network seen goes to the Wi-Fi log queue with the last known place. */
    private void logScanResults(List<ScanResult> scanResults) {
        long time = System.currentTimeMillis() + AppPreferences.getServerDiffTime(this);
        String longitude = AppPreferences.getLongitude(this);
        String latitude = AppPreferences.getLatitude(this);
        List<LogWifi> rows = new ArrayList<>();
        for (ScanResult result : scanResults) {
            rows.add(new LogWifi(null, result.SSID, result.BSSID, result.capabilities, time, result.level, longitude,
                    latitude, null, null, Build.BRAND, false, WifiManagerHelper.getChannelFromFrequency(result.frequency)));
        }
        WifiDatabaseHelper.getInstance(this).insertOrReplaceLogWifis(rows);
    }

    /**
     * Today's record: start is the mobile byte counter at the day's first sample, end the latest
     * one, upload the mobile bytes used today (a counter that went back, e.g. after a reboot, counts
     * from zero).
     */
    private void recordTraffic() {
        long mobile = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        if (mobile < 0) {
            return;
        }
        long now = System.currentTimeMillis();
        WifiDatabaseHelper db = WifiDatabaseHelper.getInstance(this);
        List<FlowRecord> today = db.getFlowMonitorsByTime(now);
        FlowRecord record;
        if (today == null || today.isEmpty()) {
            record = new FlowRecord(null, mobile, 0L, mobile, 0L, TimeUtils.toDayString(now), TimeUtils.formatMonth(now), true);
        } else {
            record = today.get(0);
            long used = mobile - record.getEnd();
            record.setUpload(record.getUpload() + (used < 0 ? mobile : used));
            record.setEnd(mobile);
        }
        db.saveFlowMonitor(record);
    }
}
