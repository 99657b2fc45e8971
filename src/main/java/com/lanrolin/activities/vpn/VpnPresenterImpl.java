/*
 * Drives the VPN home screen: it reads stored state, picks which VpnView screen to show, and
 * starts or stops MyVpnService when the toggle is tapped or the service calls back. Permission
 * prompts run VpnPrepareActivity_ for a result, but onActivityResult only records a RequestType
 * and onResume acts on it, so the start happens once the activity is back in front. The first
 * start also scans installed apps on a worker thread and saves them to WifiDatabaseHelper.
 * finishAnalysis then runs on the main thread, uploads the list and starts the service.
 */
package com.lanrolin.activities.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lanrolin.R;
import com.lanrolin.db.FlowRecord;
import com.lanrolin.model.app.AppInfo;
import com.lanrolin.model.app.AppItem;
import com.lanrolin.services.MyVpnService;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NotificationHelper;
import com.lanrolin.utils.SocialAppFilter;
import com.lanrolin.utils.TimeUtils;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.http.ReinforcedHttpClient;
import com.lanrolin.views.material.DialogMaterial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VpnPresenterImpl implements VpnCallback {

    private Context context;
    private Activity activity;
    private VpnView view;
    /**
     * Cached copy of whether the service runs; toggleVpn chooses between starting and stopping
     * from it, so refreshState and the onVpnStarted/onVpnStopped callbacks must keep it in step.
     */
    private boolean vpnRunning = false;

    /**
     * Read in refreshState and passed to the stopped, locked and first-use screens; it stays 0
     * until the first refresh.
     */
    private int mode = 0;
    private int blockedCount = 0;
    private int allowedCount = 0;

    private WifiDatabaseHelper appDataManager;

    /**
     * Bound to the main looper in the constructor, so the worker thread in scanInstalledApps can
     * hand finishAnalysis back to the UI thread.
     */
    Handler mainHandler = null;

    private ReinforcedHttpClient statsHelper;

    public VpnPresenterImpl(Context context, VpnView view, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.view = view;

        mainHandler = new Handler(Looper.getMainLooper());
        appDataManager = WifiDatabaseHelper.getInstance(context);

        vpnRunning = CommUtil.isVpnRunning(context);

        statsHelper = ReinforcedHttpClient.getInstance(context);

    }


    /**
     * Set only by onActivityResult on RESULT_OK and reset to NONE by onResume before it acts, so
     * each granted request starts at most once.
     */
    private RequestType pendingRequest = RequestType.NONE; // onActivityResult 之后，在 onResume 中待执行的请求

    // pendingRequest值的含义
    enum RequestType {
        NONE, // 无请求
        START_VPN_FIRST, //执行开始VPN引导流程
        START_VPN // 打开VPN
    }

    @Override
    public void onResume() {
        Logger.debug("VpnPresenterImpl", "onResume mRequestType = " + pendingRequest);
        // A pending request skips the refresh and the screen choice below; startVpnFirst and
        // startVpn show their own starting screen instead.
        if (pendingRequest == RequestType.START_VPN_FIRST) {
            pendingRequest = RequestType.NONE;
            onGuideFinished();
            startVpnFirst();
        } else if (pendingRequest == RequestType.START_VPN) {
            pendingRequest = RequestType.NONE;
            startVpn();
        } else {
            // Counts, usage and the running flag are reloaded first so the screen chosen below
            // uses fresh values; the stored status is checked before vpnRunning, so a status of 0
            // or 1 wins even while the service runs.
            refreshState();
            /**
             * 优先级：
             * 1、锁定模式
             * 2、VPN 刚刚启动完毕
             * 3、VPN 已启动
             * 4、未启动时区分是否首次使用
             */
            // 锁定模式
            if (AppPreferences.getVpnStatus(context) == 0) {
                // 锁定界面
                view.showLockedState(mode);

                // VPN 刚刚启动完毕
            } else if (AppPreferences.getVpnStatus(context) == 1) {
                view.showVpnStarting(false);

                // VPN 已启动
            } else if (vpnRunning) {
                view.showVpnRunning();

                // 非启动状态
            } else {

                // VPN首次使用
                if (AppPreferences.shouldGuide(context)) {

                    view.showFirstUse(mode);
                    // 不是VPN首次使用
                } else {
                    view.showVpnStopped(mode, false);
                }
            }
        }
    }


    /**
     * Reads the mode, the two app counts, today's usage and the running flag, then pushes the
     * counts to the view; onResume and finishAnalysis both call it. allowedCount is the size of
     * getPendingDeleteApps.
     */
    private void refreshState() {
        // 读取模式
        mode = CommUtil.getVpnMode(context);

        // 白名单数量
        allowedCount = appDataManager.getPendingDeleteApps().size();
        // blacklist
        blockedCount = appDataManager.getBlockedApps().size();

        updateUsage();

        // 服务是否已启动
        vpnRunning = CommUtil.isVpnRunning(context);

        view.showAppCounts(allowedCount, blockedCount);
    }

    // 更新流量
    private void updateUsage() {
        // Only the first record returned for the current time is used; a null or empty result is
        // replaced by a zero-filled record dated now, so the label shows an upload of 0 instead of
        // failing.
        List<FlowRecord> usages = appDataManager.getFlowMonitorsByTime(System.currentTimeMillis());
        FlowRecord usage = new FlowRecord();

        if (usages == null || usages.isEmpty()) {
            usage.setStart(0L);
            usage.setDownload(0L);
            usage.setEnd(0L);
            usage.setUpload(0L);
            usage.setName(TimeUtils.formatDate(System.currentTimeMillis()));
            usage.setLabel(TimeUtils.formatMonth(System.currentTimeMillis()));
            usage.setEnabled(false);
            usage.setId(0L);
        } else {
            usage = usages.get(0);
        }

        // 计算流量大小及单位
        String[] flowArray = CommUtil.formatFlow(usage.getUpload());
        // formatFlow returns the number at index 0 and the unit at index 1; only the upload figure
        // feeds the mobile-usage label.
        String flowNum = flowArray[0];
        String flowUnit = flowArray[1];

        Logger.debug("VpnPresenterImpl", "flowNum   = " + flowNum + "  flowUnit  = " + flowUnit);

        String userDetail = context.getResources().getString(R.string.vpn_mobile_usage_label, flowNum, flowUnit);
        view.showMobileUsage(userDetail);
    }


    // 开始引导
    public void startGuide() {
        Logger.debug("VpnPresenterImpl", "startGuide");

        // prepare returns null when this app already holds VPN consent, so the guide ends and the
        // first start runs at once; otherwise the consent screen runs under request code 1, which
        // onActivityResult maps to START_VPN_FIRST.
        Intent prepareIntent = VpnService.prepare(context);

        if (prepareIntent == null) {
            onGuideFinished();
            startVpnFirst();   //直接启动VPN
        } else {  //没有VPN权限，使用另外一个acticity授权，再回到本activity
            Intent prepareActivityIntent = new Intent(context, VpnPrepareActivity_.class);
            activity.startActivityForResult(prepareActivityIntent, 1);
        }

    }


    // 引导结束
    private void onGuideFinished() {
        // Cancels notification 104 and marks the guide shown, so shouldGuide turns false and later
        // toggles take the normal start path.
        NotificationHelper.getInstance(context).cancelNotification(104);

        // 记录引导已完成
        AppPreferences.markGuideShown(context);
    }

    // 启动 VPN
    public void startVpn() {
        Logger.debug("VpnPresenterImpl", "startVpn");

        // Only asks the service to start; vpnRunning stays false until the onVpnStarted callback
        // sets it.
        MyVpnService.startService(context);

        view.showVpnStarting(true);
    }

    // VPN 已开启回调
    @Override
    public void onVpnStarted() {
        vpnRunning = true;
        view.showVpnRunning();
    }

    // 唤醒VPN开启
    @Override
    public void requestVpnPermission() {
        // Request code 0 marks a plain start; onActivityResult turns RESULT_OK for it into
        // START_VPN.
        Intent intent = new Intent(context, VpnPrepareActivity_.class);
        activity.startActivityForResult(intent, 0);
    }

    // 停止VPN
    public void stopVpn() {
        Logger.debug("VpnPresenterImpl", "stopVpn");
        // The locked screen shows at once; the stopped screen follows only when onVpnStopped is
        // called back.
        view.showLockedState(mode);
        MyVpnService.stopService(context);
    }

    // 停止VPN回调
    @Override
    public void onVpnStopped() {
        vpnRunning = false;
        view.showVpnStopped(mode, true);
    }

    /**
     * Built on first use and reused, so its listeners are attached once.
     */
    private DialogMaterial stopDialog;

    // 显示 VPN 断开弹窗
    private void showStopWarning() {
        if (stopDialog == null) {
            stopDialog = new DialogMaterial(context, context.getString(R.string.home_vpn_stop_warning));
            stopDialog.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    LogUploader.events.add("C6");
                    FlurryTracker.logEventWithType("dsmain_click_stop", "cancel");
                }
            });
            stopDialog.setPositiveText(context.getString(R.string.home_vpn_stop_warning_confirm));
            stopDialog.setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    // Both buttons record the same C6 event; only the tracker type, cancel or
                    // stop, tells them apart.
                    LogUploader.events.add("C6");
                    FlurryTracker.logEventWithType("dsmain_click_stop", "stop");
                    stopVpn();
                }
            });
        }
        stopDialog.show();
    }


    // 连接|断开 VPN
    @Override
    public void toggleVpn() {
        Logger.debug("VpnPresenterImpl", "clickCenterButton");

        // 点击启动或者断开VPN
        if (!vpnRunning) {
            // A user who still needs the guide goes through startGuide. Otherwise consent is
            // checked again, and the service starts directly only when prepare returns null.
            if (AppPreferences.shouldGuide(context)) {
                FlurryTracker.logEvent("ds_newuser_page_click_begin");
                LogUploader.events.add("C2");
                startGuide();
            } else {

                // 判断是否已经开启VPN
                vpnIntent = VpnService.prepare(context);

                // 未开启
                if (vpnIntent != null) {
                    requestVpnPermission();
                    // 开启
                } else {
                    FlurryTracker.logEvent("dsmain_stop_page_click_enable");
                    LogUploader.events.add("C5");
                    startVpn();
                }

            }

        } else { // 点击断开VPN
            // A running VPN is never stopped from here directly; stopVpn runs only from the
            // dialog's confirm button.
            showStopWarning();

        }
    }

    // 开启VPN的Intent
    private Intent vpnIntent;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("VpnPresenterImpl", "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Code 0 comes from requestVpnPermission and code 1 from startGuide. Any other code, or a
        // result other than RESULT_OK, leaves pendingRequest as it is, so onResume just refreshes
        // the screen.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    pendingRequest = RequestType.START_VPN;
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    pendingRequest = RequestType.START_VPN_FIRST;
                }
                break;
        }
    }

    /**
     * Runs on the main thread after the scan. It uploads the collected apps, then refreshes the
     * counts now that the database holds them, then starts the service.
     */
    private void finishAnalysis() {
        Logger.info("VpnPresenterImpl", "analysisAppFinish size = " + pendingApps.size());

        // ----- 上传应用相关的统计
        LogUploader.uploadApps(context, statsHelper, pendingApps);


        refreshState();

        MyVpnService.startService(context);

    }

    /**
     * Unlike startVpn, the starting screen is shown without the started flag, together with the
     * guide, and the service starts only after the scan, in finishAnalysis.
     */
    private void startVpnFirst() {
        Logger.info("VpnPresenterImpl", "startVpnFirst");
        view.showVpnStarting(false);
        view.showGuide();
        scanInstalledApps();

    }


    /**
     * Filled by the scan thread and read by finishAnalysis after the main-thread post.
     */
    private List<AppItem> pendingApps = new ArrayList<AppItem>();

    /**
     * 扫描手机中已安装、有联网权限的非系统应用
     * 按是否社交应用记录到本地数据库，并收集待上传的应用信息
     */
    private void scanInstalledApps() {
        Thread scanThread = new Thread(new Runnable() {
            public void run() {
                ArrayList apps = new ArrayList();
                new Intent("android.intent.action.MAIN", null).addCategory("android.intent.category.LAUNCHER");
                PackageManager pm = context.getPackageManager();
                Iterator packageIterator = pm.getInstalledPackages(0).iterator();
                while (packageIterator.hasNext()) {
                    PackageInfo packageInfo = (PackageInfo) packageIterator.next();
                    // Keeps packages whose system flag bit (ApplicationInfo.FLAG_SYSTEM, value 1)
                    // is clear and that are not this app; of those, only packages granted INTERNET
                    // are collected.
                    if (((packageInfo.applicationInfo.flags & 1) == 0) && (!packageInfo.packageName.equals(context.getPackageName()))) {
                        AppInfo appModel = new AppInfo(packageInfo.applicationInfo.loadLabel(pm).toString(), packageInfo.applicationInfo.packageName, packageInfo.applicationInfo.loadIcon(pm));
                        boolean isAllowedToAccessInternet = pm.checkPermission("android.permission.INTERNET", packageInfo.packageName) == PackageManager.PERMISSION_GRANTED;
                        if (isAllowedToAccessInternet)
                            apps.add(appModel);
                    }
                }

                int size = apps.size();
                for (int i = 0; i < size; i++) {
                    AppInfo app = (AppInfo) apps.get(i);
                    // Social apps are saved with 0 and marked selected, all others with 1, and the
                    // item status is the inverse of the saved value. Example: a social package is
                    // stored as 0 and uploaded with status 1; any other is stored as 1 with status
                    // 0.
                    boolean isSNSAPP = SocialAppFilter.isSocialApp(app.getPackageName());
                    app.setSocialApp(isSNSAPP);
                    app.setSelected(isSNSAPP);
                    if (isSNSAPP)
                        appDataManager.insertOrReplaceApp(app.getPackageName(), 0);
                    else
                        appDataManager.insertOrReplaceApp(app.getPackageName(), 1);

                    AppItem appItem = new AppItem();
                    appItem.setAppName(app.getAppName());
                    appItem.setPackageName(app.getPackageName());
                    appItem.setStatus(app.isSelected() ? 1 : 0);
                    pendingApps.add(appItem);
                }

                /**
                 * 数据库更新完毕后回到主线程执行下一步
                 */
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishAnalysis();
                    }
                });
            }
        });
        // The thread is not kept; its result arrives only through the mainHandler post.
        scanThread.start();
    }

    // 关闭弹窗，打开其他应用的白名单界面
    @Override
    public void openWhiteList(boolean dismissDialog, boolean fromNotify) {
        Intent intent = new Intent(context, WhiteListActivity_.class);
        intent.putExtra("isFromNotify", fromNotify);
        // The position extra is ball_page_open when opened from a notification and dsmain_page
        // otherwise.
        intent.putExtra("position", fromNotify ? "ball_page_open" : "dsmain_page");
        context.startActivity(intent);
    }

}
