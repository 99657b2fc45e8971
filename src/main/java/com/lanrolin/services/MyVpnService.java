package com.lanrolin.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.activities.MainActivity;
import com.lanrolin.jni.VpnDrive;
import com.lanrolin.jni.VpnDriveOld;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.otto.model.event.IntHolder;
import com.lanrolin.db.BaseRecord;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.DeviceInfoUtils;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NetworkUtils;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.process.RunningAppTask;

import org.androidannotations.api.BackgroundExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyVpnService extends VpnService {

    private final String TAG = "MyVpnService";
    private Context mContext;
    private ParcelFileDescriptor vpnInterface;
    private WifiDatabaseHelper mDBHelper;
    private List<Integer> breakUid = new ArrayList<>();//防火墙封禁应用的uid列表
    private List<Integer> mCurrentUid = new ArrayList<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Map<Integer, String> uidPkg = new ConcurrentHashMap<Integer, String>();//<k: uid,v:pkgName>
    private Map<String, Long> pkgData = new ConcurrentHashMap<String, Long>();//用于保存app数据流量
    private Map<String, Long> pkgConsume = new ConcurrentHashMap<String, Long>();//用于保存app月消耗包
    private Map<Integer, String> allUidPkg = new ConcurrentHashMap<Integer, String>();

    boolean isVpnStart = false;

    public MyVpnService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");
        BusProvider.getBus().register(this);
        mContext = this;
        initHandler();
        mDBHelper = WifiDatabaseHelper.getInstance(this);
        registerReceiver();
        initDefaultData();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        initVpnCloseView();
    }

    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    private void closeHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe
    public void GPRSChange(GprsChangeEvent gprsChangeEvent) {
        initDefaultData();
    }

    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiInfoEvent) {
        initDefaultData();

    }

    //插入一些随机数据
    private void initDefaultData() {
        // Only runs when a SIM is present and either Wi-Fi is on or mobile data is connected;
        // otherwise nothing is written.
        if(DeviceInfoUtils.hasSim(MyVpnService.this)&&(WifiManagerHelper.getInstance(mContext).isWifiConnected()||NetworkUtils.isMobileConnected(mContext))){
            // Math.random()*11 lies in [0, 11), so %7 gives [0, 7) and the cast yields 4 to 10;
            // for example 0.9*11 = 9.9, 9.9%7 = 2.9, 4+2.9 truncates to 6.
            int dataCount = (int) (4+Math.random()*11%7);
            // 如果当天没有已记录的app流量情况时,给app加入一定的数据
            if (mDBHelper.getTodayTraffic() <= 0) {
                List<BaseRecord> unUploadedApps = mDBHelper.getBlockedApps();

                if (!unUploadedApps.isEmpty()) {
                    int pkgIndex = (int) (Math.random() * unUploadedApps.size());
                    Map<String, Long> map = new HashMap<String, Long>();
                    map.put(unUploadedApps.get(pkgIndex).getName(), Long.valueOf(dataCount));
                    mDBHelper.insertOrUpdateDailyTraffic(map);
                }
            }
        }
    }

    public static void startService(Context mContext) {
        Intent intent = new Intent(mContext, MyVpnService.class);
        intent.putExtra(RUNNING_MODE, MODE_START);
        mContext.startService(intent);
    }

    public static void stopService(Context mContext) {
        Intent intent = new Intent(mContext, MyVpnService.class);
        intent.putExtra(RUNNING_MODE, MODE_STOP);
        mContext.startService(intent);
    }

    public static void refreshUidList(Context mContext) {
        Intent intent = new Intent(mContext, MyVpnService.class);
        intent.putExtra(RUNNING_MODE, MODE_REFRESH);
        mContext.startService(intent);
    }

    private static final String RUNNING_MODE = "running_mode";
    private static final int MODE_START = 0;
    private static final int MODE_STOP = 1;
    private static final int MODE_REFRESH = 2;
    private static final int MODE_VPN_CLOSED = 3;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initHandler();
        // A missing extra defaults to MODE_REFRESH, so an intent without a mode falls through to
        // the refresh branch. A null intent also lands there.
        if (intent != null && intent.getIntExtra(RUNNING_MODE, MODE_REFRESH) == MODE_STOP) {
            Logger.d(TAG, "stop vpn service  isVpnStart = " + isVpnStart);
            // When the tunnel never started there is nothing native to stop, so status and bus
            // state are reset here and the service stops itself directly.
            if (isVpnStart) {
                stopVpnDrive();
            } else{
                AppPreferences.setVpnStatus(mContext, -1);
                BusProvider.getBus().post(new IntHolder(0));
                stopSelf();
            }
        } else if (intent != null && intent.getIntExtra(RUNNING_MODE, MODE_REFRESH) == MODE_START) {
            Logger.d(TAG, "start vpn service");
            startVPNDrive();
        } else if (intent != null && intent.getIntExtra(RUNNING_MODE, MODE_REFRESH) == MODE_VPN_CLOSED) {
            // MODE_VPN_CLOSED has no static starter here, so only an intent built elsewhere with
            // this extra reaches the overlay.
            showVpnCloseView();
        } else {
            Logger.d(TAG, "refresh app uid list");
            // Refresh reads the database and the package manager, so it runs off the main thread.
            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    refreshBreakList();
                }
            });
        }

        // Not sticky: after the process is killed the service is not recreated with a null intent,
        // so it restarts only through an explicit startService.
        return START_NOT_STICKY;
    }

    private void refreshBreakList() {
        // This locks the old list object and then swaps the reference, so a thread already holding
        // the old list's lock in isRequestBreak does not block this assignment.
        synchronized (breakUid) {
            breakUid = getBreakUidList();
        }
        // This also flushes and clears pkgConsume, so every refresh writes out the counts gathered
        // so far.
        getAllUid();
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        Logger.d(TAG, "onDestroy:");
        AppPreferences.setVpnStatus(mContext, -1);
        BusProvider.getBus().post(new IntHolder(0));
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // that case is ignored.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        Logger.d(TAG, "onRevoke:");
        // The user revoked VPN permission, so the native loop and the descriptor are torn down
        // before the base class handles it.
        stopVpnDrive();
        super.onRevoke();
    }

    private View vpnCloseView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private boolean isVpnCloseViewShow = false;

    private void initVpnCloseView() {
        vpnCloseView = View.inflate(this, R.layout.layout_vpn_close, null);
        int type;
        // From KitKat on, TYPE_TOAST is used for the full-screen overlay; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.CENTER;

        vpnCloseView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVpnCloseView();
                MyVpnService.stopService(mContext);
            }
        });

        vpnCloseView.findViewById(R.id.btnRestartVpn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVpnCloseView();
                MyVpnService.startService(mContext);
            }
        });
    }

    private void showVpnCloseView() {
        // Removing any shown view first keeps addView from adding the same view twice, which
        // WindowManager rejects.
        hideVpnCloseView();
        isVpnCloseViewShow = true;

        mWindowManager.addView(vpnCloseView, mParams);
    }

    private void hideVpnCloseView() {
        // The flag is never reset to false, so later calls still try removeView; the catch absorbs
        // the failure when the view is no longer attached.
        if (isVpnCloseViewShow) {
            try {
                mWindowManager.removeView(vpnCloseView);
            } catch (Exception e) {
            }

        }
    }


    private void startVPNDrive() {
        Logger.d(TAG, "startVPNDrive");
        if (!isVpnStart) {
            // The flag is set before the permission check, so a second start request is ignored
            // while the tunnel is being set up; the consent path clears it again.
            isVpnStart = true;
            Intent intent = prepare(mContext);
            // A non-null intent from prepare means the user has not granted VPN consent yet;
            // MainActivity is opened with prepare_vpn=2 to ask for it.
            if (intent != null) { //没打开vpn --start
                intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("prepare_vpn", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                startActivity(intent);
                isVpnStart = false;
            } else {
                startVPN();
            }
        }
    }

    private void startVPNPostExecute(final boolean is_start) {
        // Toasts, the bus and stopSelf are run on the main looper because this is called from a
        // background task.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                AppPreferences.setVpnStatus(mContext, -1);
                if (is_start) {
                    BusProvider.getBus().post(new IntHolder(1));
                } else {
                    ToastUtil.showToast(mContext, R.string.vpn_open_error);
                    BusProvider.getBus().post(new IntHolder(0));
                    stopSelf();
                }
            }
        });
    }

    private void startVPN() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // The block list is filled before the tunnel comes up, so the first request
                    // callbacks see current uids.
                    refreshBreakList();
                    Builder builder = new Builder();
                    builder.addAddress("10.20.16.5", 32);
                    builder.addRoute("0.0.0.0", 0);
                    try {
                        // establish returns null when the app is no longer prepared, and that case
                        // is handled after the call; the listed exceptions cover a rejected or
                        // invalid configuration.
                        vpnInterface = builder.setSession(getString(R.string.app_name)).setConfigureIntent(null).establish();
                    } catch (SecurityException | IllegalArgumentException | IllegalStateException e) {
                        establishFailed();
                        return;
                    }
                    if (vpnInterface == null) {
                        establishFailed();
                    } else {
                        AppPreferences.setVpnStatus(mContext, 1);
                        int fd = vpnInterface.getFd();
                        // API levels above 20 (Lollipop and later) use VpnDrive; older ones use
                        // VpnDriveOld. stopVpnNative must use the same split.
                        if (Build.VERSION.SDK_INT > 20) {
                            VpnDrive.startVpn(fd, MyVpnService.this);
                        } else {
                            VpnDriveOld.startVpn(fd, MyVpnService.this);
                        }
                        try {
                            // Success is reported about 1.5 s after the native start.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startVPNPostExecute(true);
                    }
                } catch (Throwable t) {
                    // Any failure goes to the default uncaught-exception handler, so it is handled
                    // like a crash on this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    private void establishFailed() {
        Logger.d(TAG, "StartVpn establishFailed");
        // Clearing the flag lets a later start request try again.
        isVpnStart = false;
        startVPNPostExecute(false);
    }

    private void stopService() {
        Logger.i(TAG, "StopVpn stopService stopSelf");
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                stopSelf();
            }
        });
    }

    private void stopVpnNative() {
        // The native loop is stopped before the descriptor is closed, so it never reads from a
        // closed fd.
        if (Build.VERSION.SDK_INT > 20) {
            VpnDrive.stopVpn();
        } else {
            VpnDriveOld.stopVpn();
        }
        try {
            if (vpnInterface != null) {
                Logger.i(TAG, "StopVpn close vpnInterface  ");
                vpnInterface.close();
                vpnInterface = null;
            } else {
                Logger.i(TAG, "StopVpn vpnInterface null");
            }
        } catch (IOException e) {
            Logger.i(TAG, "StopVpn close vpnInterface error");
            e.printStackTrace();
        }
    }

    private void stopVpnDrive() {
        Logger.d(TAG, "stopVpnDrive");
        if (isVpnStart) {
            isVpnStart = false;
            // Posted callbacks are dropped before stopping. stopService and stopSelf later post to
            // the same handler, which keeps working because it is not recreated.
            closeHandler();
            stopVpn();
        }
    }

    private void stopVpn() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                // Status 0 marks an intentional stop; -1 is written on destroy and after start
                // attempts.
                AppPreferences.setVpnStatus(mContext, 0);
                stopVpnNative();
                stopService();
            }
        });
    }

    /**
     * Used for sockets opened by the native loop; protect routes a socket outside the tunnel so
     * its traffic does not loop back in.
     */
    public boolean protectSocket(int socket) {
        return protect(socket);
    }

    public int isRequestBreak(final String urlString, final int uid) {
        // Only mobile-data traffic from uids above 1000 (outside the system range) is checked;
        // everything else returns 0 and is allowed.
        if (NetworkUtils.isMobileConnected(mContext) && uid > 1000) {
            synchronized (mCurrentUid) {
                synchronized (breakUid) {
                    // The running-app list is refreshed on every request, under both locks.
                    mCurrentUid = RunningAppTask.getUids();
                    Logger.d(TAG, "urlString:" + urlString + ",uid:" + uid + ",mCurrentUid:" + mCurrentUid + ",breakUid:" + breakUid.contains(uid));
                    // A request is blocked (returns 1) only when its app is on the block list and
                    // is not currently running.
                    if (!mCurrentUid.contains(uid) && (null != breakUid && breakUid.contains(uid))) {
                        Logger.d(TAG, "this request is breaked");
                        if (uidPkg.containsKey(uid)) {
                            String pkgName = uidPkg.get(uid);
                            // Blocked requests are counted per package and later written by
                            // insertOrUpdateDailyTrafficScaled.
                            long data = pkgData.containsKey(pkgName) ? pkgData.get(pkgName) : 0;
                            pkgData.put(pkgName, data + 1);
                            Logger.d(TAG, "isRequestBreak pkgName = " + pkgName + " uid = " + uid);
                        }
                        return 1;
                    }
                    //pkgConsume  -- 消耗包
                    if (!mCurrentUid.contains(uid) && allUidPkg.containsKey(uid)) {
                        String pkgName = allUidPkg.get(uid);
                        long consume = pkgConsume.containsKey(pkgName) ? pkgConsume.get(pkgName) : 0;
                        pkgConsume.put(pkgName, consume + 1);
                    }
                }
            }
        }

        return 0;
    }

    private List<Integer> getBreakUidList() {
        List<BaseRecord> unUploadeds = mDBHelper.getBlockedApps();
        List<Integer> breakUids = new ArrayList<>();
        for (int i = 0; i < unUploadeds.size(); i++) {
            try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(unUploadeds.get(i).getName(), PackageManager.GET_META_DATA);
                breakUids.add(appInfo.uid);
                uidPkg.put(appInfo.uid, unUploadeds.get(i).getName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Counts gathered so far are written and cleared whenever the list is rebuilt, in addition
        // to the per-minute flush.
        WifiDatabaseHelper.getInstance(this).insertOrUpdateDailyTrafficScaled(pkgData);
        pkgData.clear();
        return breakUids;
    }

    private void getAllUid() {
        // The map is cleared before the refill, so requests checked during the rebuild can miss a
        // uid.
        allUidPkg.clear();
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                allUidPkg.put(appInfo.uid, packageInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        WifiDatabaseHelper.getInstance(this).insertOrUpdateMonthlyConsumption(pkgConsume);
        pkgConsume.clear();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Intent.ACTION_TIME_TICK is sent once a minute and only to receivers registered at
        // runtime, which sets the flush interval.
        filter.setPriority(1000);
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both maps are written and then cleared, so each flush holds only the counts since
            // the previous one. Counts added between the write and the clear are lost.
            if (intent.getAction().toString().equals(Intent.ACTION_TIME_TICK)) {
                // 更新流量
                WifiDatabaseHelper.getInstance(context).insertOrUpdateDailyTrafficScaled(pkgData);
                // 清空
                pkgData.clear();
                WifiDatabaseHelper.getInstance(context).insertOrUpdateMonthlyConsumption(pkgConsume);
                // 清空
                pkgConsume.clear();

            }
        }
    };
}
