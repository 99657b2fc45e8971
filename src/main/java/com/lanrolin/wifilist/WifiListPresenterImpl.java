package com.lanrolin.wifilist;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.talbenix.sdk.AD;
import com.talbenix.sdk.TalbenixAdListener;
import com.talbenix.sdk.TalbenixError;
import com.talbenix.sdk.TalbenixNatived;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanrolin.R;
import com.lanrolin.activities.H5Activity_;
import com.lanrolin.activities.MainActivity;
import com.lanrolin.activities.freewifiplan.FWPlanMainActivity_;
import com.lanrolin.activities.map.MapActivity_;
import com.lanrolin.activities.wificonnect.VirtualWifiConnectActivity_;
import com.lanrolin.activities.wificonnect.WifiConnectActivity_;
import com.lanrolin.activities.wificonnect.WifiPwdConnectActivity_;
import com.lanrolin.interactor.ActionListener;
import com.lanrolin.interfaces.WifiInfoWindowsStatus.ConnectionState;
import com.lanrolin.interfaces.WifiInfoWindowsStatus.ItemListener;
import com.lanrolin.mainpresenter.AutoVerifyPresenterImpl;
import com.lanrolin.mainpresenter.AutoVerifyView;
import com.lanrolin.model.PublicVerifyStateModel;
import com.lanrolin.model.PublicVerifyStateModel.StateCallback;
import com.lanrolin.model.VDatausageModel;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.model.WifiMaps;
import com.lanrolin.model.api.AvailableWifiModel;
import com.lanrolin.model.api.SortWifiList;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.AvailableWifiOtto;
import com.lanrolin.otto.model.RetryCountEvent;
import com.lanrolin.otto.model.ScanResultListEvent;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.ScanResultsMapEvent;
import com.lanrolin.otto.model.StringEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.services.WifiManageService;
import com.lanrolin.utils.AccessibilityHelper;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.ConnectVerifier;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NetworkUtils;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.http.ReinforcedHttpClient;
import com.lanrolin.views.WifiInfoWindowsView;
import com.lanrolin.views.WifiListFooterView;
import com.lanrolin.views.WifiListStickyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves two roles: the fragment calls it through WifiListView, and AutoVerifyPresenterImpl calls
 * back into it as an ActionListener through onVerifyFailed and onVerifySucceeded. That works
 * because initDependencies passes this to that presenter. All state lives in instance fields that
 * are read and written from the main-thread handler and from interactor callbacks.
 */
public class WifiListPresenterImpl implements WifiListView, ActionListener {
    /**
     * Stays null until onServiceConnected runs. While it is null, sendServiceMessage silently
     * drops messages, so notifyVerifyAgain stores the request in needVerifyAgain instead of
     * sending it.
     */
    private Messenger serviceMessenger = null;
    private WifiListContractView wifiListView;
    private Activity activity;
    private Context context;
    private Fragment fragment;
    private WifiInfoModel selectedWifi;

    private AutoVerifyView wifiVerifier;
    private WifiListInteractorImpl wifiApi;

    private AccessibilityHelper accessibilityHelper;
    /**
     * Every message sent to the service carries this messenger as replyTo, so the service's
     * answers are delivered to ServiceHandler on the looper of the thread that built the
     * presenter.
     */
    private Messenger replyMessenger = new Messenger(new ServiceHandler());

    /**
     * Binding is asynchronous. Nothing can be sent until onServiceConnected has run after
     * bindWifiService, which is why the first message goes out from inside the callback.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {

            Logger.info("WifiListFragmentPresenterImpl", "ServiceConnection  Connected");
            serviceMessenger = new Messenger(service);
            // Message 0 is the first request after binding. When the service answers with what 0,
            // ServiceHandler flushes any re-verify request that piled up in needVerifyAgain while
            // the messenger was still null.
            sendServiceMessage(0);
        }

        // Only logs. serviceMessenger keeps its old value here, so later sends still target the
        // old binder, and a resulting RemoteException is caught and printed in sendServiceMessage.
        public void onServiceDisconnected(ComponentName className) {
            Logger.info("WifiListFragmentPresenterImpl", "ServiceConnection Disconnected");
        }
    };
    /**
     * Used only by updateNetworkStateDelayed. It is kept apart from mainHandler, but clearHandlers
     * wipes both on destroy.
     */
    private Handler delayHandler = new Handler();
    /**
     * Handles the two self-scheduling loops, VIP usage refresh and gift animation repeat. It also
     * runs the Runnables that interactor callbacks post, so view updates coming from those
     * callbacks run on this handler's thread.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_VIP_USAGE: {
                    // The loop continues only while the panel is in ConnectPublicVIP. Once the
                    // state changes, the next delivery skips the request and posts nothing, so the
                    // refresh stops by itself without an explicit cancel.
                    if (wifiInfoWindows.getCurrentState() == ConnectionState.ConnectPublicVIP) {
                        // onStart calls bindWifiNetwork(true), and both decodeResponse and
                        // onFailure call it with false. The binding therefore lasts exactly for
                        // the duration of the request. decodeResponse also saves the parsed usage
                        // and asks the view to redraw with it.
                        wifiApi.updateVipDatausage(new ReinforcedHttpClient.ResponseCallback() {
                            @Override
                            public String decodeResponse(String json_string) {
                                Logger.info("WifiListFragmentPresenterImpl", "updateConnectPublicVIPCompleteDatausage success json_string = " + json_string);
                                VDatausageModel vdm = CommUtil.fromJson(json_string, VDatausageModel.class);
                                AppPreferences.saveVipInfo(context, vdm);
                                wifiListView.refreshState();
                                NetworkUtils.bindWifiNetwork(context, false);
                                return "";
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                NetworkUtils.bindWifiNetwork(context, true);
                            }

                            @Override
                            public void onFailure(int error_code) {
                                NetworkUtils.bindWifiNetwork(context, false);
                                Logger.info("WifiListFragmentPresenterImpl", "updateConnectPublicVIPCompleteDatausage failure statusCode = " + error_code);
                            }
                        });
                        // Removing pending MSG_REFRESH_VIP_USAGE first keeps at most one refresh
                        // queued, even if scheduleVipUsageRefresh ran meanwhile.
                        mainHandler.removeMessages(MSG_REFRESH_VIP_USAGE);
                        // 300000 ms is five minutes. The message reschedules itself immediately
                        // after the request is issued, not after it completes.
                        sendEmptyMessageDelayed(MSG_REFRESH_VIP_USAGE, 300000L);
                    }
                }
                break;
                case MSG_GIFT_ANIMATION_REPEAT: {
                    Logger.debug("WifiListFragmentPresenterImpl", "mHandler MSG_GIFT_ANIMATION_REPEAT");
                    // The repeat continues only while the gift icon is visible. Once it is hidden,
                    // stopGiftBlink switches the slot to contact-us and clears giftBlinking, so
                    // restartGiftAnimation stops re-posting.
                    if (wifiListView.getGiftIconVisibility() == View.VISIBLE) {
                        wifiListView.startGiftAnimation();
                        restartGiftAnimation();
                    } else {
                        stopGiftBlink();
                    }
                }
                break;
            }
            // Runs for every message after the switch, including codes this handler does not know.
            super.handleMessage(msg);
        }
    };
    private WifiDatabaseHelper wifiResultStore;
    private WifiManagerHelper wifiManagerHelper;
    private WifiInfo wifiInfo;
    /**
     * Set by changeStateUnConnect only when the first VIP entry has signal level above 3, and
     * cleared otherwise. onConnectClicked does nothing while it is null.
     */
    private WifiInfoModel vipWifi = null; //vip wifi
    /**
     * While true, updateScanResults drops incoming results and leaves scanResults empty, and
     * onNoData takes the unconnected branch even when Wi-Fi is connected. openMap and request code
     * 6 reset it to false.
     */
    private boolean scanPaused = false;
    /**
     * Gates both restartGiftAnimation and stopGiftAnimation. While it is false, neither touches
     * MSG_GIFT_ANIMATION_REPEAT.
     */
    private boolean giftBlinking = false;
    private static final int MSG_GIFT_ANIMATION_REPEAT = 11;
    /**
     * Value 0 is separate from the service's message codes because those go to ServiceHandler, not
     * mainHandler.
     */
    private static final int MSG_REFRESH_VIP_USAGE = 0;
    /**
     * Overwritten with availableWifi.size() each time updateWifiList finishes. The sticky bars,
     * the list header and the free-Wi-Fi-around banner all read it.
     */
    int availableCount = 0;// 可用的数量
    /**
     * searchFreeWifi sets AUTO_CHECKED once a search starts and REFUSE when the user asks without
     * any network. autoCheckOnlinePwd searches automatically only in UNCHECK, TURN_TO_OPEN or
     * REFUSE, so after one started search, later resumes no longer search on their own.
     */
    private AutoCheckState autoCheckState = AutoCheckState.UNCHECK;
    /**
     * Written from both the UI thread and interactor callbacks. Trace after a failed query:
     * onError sets 3, then calls updateWifiList, whose onDataReady or onNoData writes 2.
     */
    public int checkOnlinePwdState = 0;// 是否检查可用便利店的状态  0 未检查   1 正在检查  2 已经检查  3 没有网络了，停止检查
    private enum AutoCheckState {
        UNCHECK, TURN_TO_OPEN, REFUSE, AUTO_CHECKED, OPEN_MAP
    }
    /**
     * updateWifiList replaces this reference with the interactor's list rather than copying into
     * it, so code must not keep the old list object between refreshes.
     */
    private List<WifiInfoModel> filterWifiList=new ArrayList<>();// 过滤之后的列表  (精简之后的wifi列表数据)
    private List<WifiInfoModel> vipWifiList=new ArrayList<>();//vip wifi  (精选vip优选的wifi列表数据)
    /**
     * Cleared and refilled by updateScanResults. It stays empty while scanPaused is true, which
     * makes both changeStateConnect and reVerifyPublicWifi fall back to their no-scan branches.
     */
    private List<ScanResult> scanResults = new ArrayList<>();
    private List<SortWifiList> sortWifiList = new ArrayList<>();// 排序的wifi列表
    /**
     * Kept as strings because logMapClick and logShowMap compare them with "0". They are reset to
     * "0" before each query result is applied.
     */
    private String freeWifiAroundNum="0";//周边便利店的数量
    private String freeWifiAroundMeter="0";//周边便利店的距离
    /**
     * Stamped in onScanResults before the null check and forwarded as lastScanTime to the connect
     * activity.
     */
    private long lastScanTime = 0;
    private WifiInfoWindowsView wifiInfoWindows;
    private WifiListFooterView footerView;
    private WifiListStickyView stickyView;
    /**
     * Captured on every list tap that passes the fast-click check, even when the tap turns out to
     * be the current network. It is then passed on to each startVerify call.
     */
    private ScanResult selectedScanResult = null;
    /**
     * Set only when loading the map fails with NO_LOCATION. refreshFreeWifiInMapIfNeeded then
     * retries the load, and updateFreeWifiInMap clears the flag before its request.
     */
    private boolean needUpdateMap = false; //是否需要更新便利店
    private boolean connectedPageShown = false;
    /**
     * Remembers a re-verify request made before the service was bound. ServiceHandler case 0
     * consumes it exactly once.
     */
    private boolean needVerifyAgain = false;
    /**
     * Holds SSIDs whose connect attempt came back with a non-zero CONNECT_RESULT. A zero result
     * for the same SSID removes it again. onActivityResult skips these SSIDs when it suggests the
     * next network.
     */
    private List<String> connectingSsids = new ArrayList<>();
    /**
     * Replaced under the connectingSsids lock in updateWifiList, but iterated under a lock on the
     * list itself in onActivityResult.
     */
    private List<WifiInfoModel> availableWifiList = new ArrayList<>();

    /**
     * The context and activity are read once from the fragment here. The fragment must therefore
     * be attached when the presenter is built, because getContext and getActivity return null
     * otherwise.
     */
    public WifiListPresenterImpl(WifiListContractView view,Fragment fragment) {
        this.fragment=fragment;
        this.context = fragment.getContext();
        this.wifiListView=view;
        this.activity=fragment.getActivity();
    }

    @Override
    public void init() {
        initDependencies();
        initUiState();
    }

    private void initUiState() {
        Logger.info("WifiListFragmentPresenterImpl", "initUIState");
        // A disabled Wi-Fi radio clears the list and shows the shut page; an enabled one shows the
        // list or requests a refresh.
        if (wifiManagerHelper.isWifiEnabled()) { //如果wifiManager的状态是可以的话
            wifiListView.setWifiSwitchChecked(true);
            updateWifiView();
        } else {
            clearWifiList();
            wifiListView.setWifiSwitchChecked(false);
        }
    }
    /**
     * Only scanResults and filterWifiList are emptied. vipWifiList, availableWifiList and
     * sortWifiList keep their last contents until the next updateWifiList.
     */
    private void clearWifiList() {
        wifiListView.showShutPage();
        scanResults.clear();
        filterWifiList.clear();
        wifiInfoWindows.hideSearch();
    }

    /**
     * Calls showWifiLoading first. hideWifiLoading runs only from updateScanResults, so the
     * spinner stays until scan results arrive.
     */
    private void updateWifiView() {
        wifiListView.showWifiLoading();
        // The list replaces the shut page, also when rows came in while Wi-Fi was off. An empty
        // filtered list triggers a refresh event. Otherwise the connection state is applied
        // directly.
        wifiListView.showListPage();
        if (filterWifiList.isEmpty()) {
            wifiApi.postRefreshEvent();//如果过滤的刷新列表为空的话就刷新一下
        } else {
            refreshOpenWifiState(); //刷新一下wifi开启的状态
        }
    }

    //刷新一下wifi开启的状态
    private void refreshOpenWifiState() {
        // wifiInfo is the cached snapshot from init or the last event. With an invalid SSID,
        // changeStateConnect returns early and only dismisses the snackbar.
        if (wifiManagerHelper.isWifiConnected()) {
            Logger.info("WifiListFragmentPresenterImpl", "initUIWifiOpenState mWifiInfo = "+wifiInfo);
            changeStateConnect(false);
        } else {
            changeStateUnConnect();//更新未连接到wifi的时候的信息
        }
    }

    private void initDependencies() {
        // Cleared because a repeated init starts a fresh verifier, and a stale true would block
        // every later VIP check.
        verifying = false;
        wifiResultStore = WifiDatabaseHelper.getInstance(context);
        wifiManagerHelper = WifiManagerHelper.getInstance(context);
        // Snapshot taken at init. Afterwards it is replaced by onWifiConnectionChanged, by
        // ServiceHandler messages that carry an obj, and by nothing else.
        wifiInfo = wifiManagerHelper.updateConnectionInfo();
        wifiVerifier = new AutoVerifyPresenterImpl(activity, this);
        wifiApi = new WifiListInteractorImpl(context);

        // The views must exist, with their listeners attached, before bindViews hands them to the
        // fragment.
        initViews();
        wifiListView.bindViews(wifiInfoWindows, footerView, stickyView);
        // The helper is created once and reused across repeated init calls.
        if (accessibilityHelper == null) {
            accessibilityHelper = new AccessibilityHelper(activity);
        }
        // Runs last. The connection completes asynchronously, so serviceMessenger is still null
        // when init returns.
        bindWifiService();
    }

    /**
     * Runs for service replies 2, 3 and 4, using the WifiInfo those messages carried. The stored
     * verify state is mapped to a panel state using connectType, which handleVerifyResult or the
     * matched path set earlier. Each branch first checks the current state, so repeated replies do
     * not redraw the same panel.
     */
    private void changeInternetStatus(final WifiInfo wifiInfo) {
        // The BSSID check is needed because notifyConnectState is keyed by SSID and BSSID, and the
        // quotes are stripped from the SSID before lookup.
        if (CommUtil.isValidSsid(wifiInfo) && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
            final String ssid = wifiInfo.getSSID().replace("\"", "");
            final String bssid = wifiInfo.getBSSID();
            PublicVerifyStateModel.notifyConnectState(context, new StateCallback() {
                @Override
                public void onStateMismatch(PublicVerifyStateModel model) {
                    Logger.info("WifiListFragmentPresenterImpl", "changeInternetStatus unChecked ");
                    if (wifiInfoWindows.getCurrentState() != ConnectionState.ConnectPublicChecking) {
                        wifiListView.changeStateConnectPublicChecking(ssid, connectType);
                    }
                }

                @Override
                public void onConnectComplete(PublicVerifyStateModel model) {
                    Logger.info("WifiListFragmentPresenterImpl", "changeInternetStatus connected ");
                    // connectType is null until some verify path has run. In that case neither
                    // comparison matches and the else branch shows the plain ConnectComplete
                    // panel.
                    if (connectType == ConnectType.VIP) {
                        if (wifiInfoWindows.getCurrentState() != ConnectionState.ConnectPublicVIP) {
                            wifiListView.changeStateConnectPublicVipComplete(ssid);
                        }
                    } else if (connectType == ConnectType.PUBLIC || connectType == ConnectType.MATCHED) {
                        if (wifiInfoWindows.getCurrentState() != ConnectionState.ConnectComplete) {
                            wifiListView.changeStateConnectPublicComplete(WifiListPresenterImpl.this.wifiInfo);
                        }
                    } else {
                        if (wifiInfoWindows.getCurrentState() != ConnectionState.ConnectComplete) {
                            wifiListView.changeStateConnectComplete(WifiListPresenterImpl.this.wifiInfo);
                        }
                    }
                    wifiListView.setConnectedInternet(true);
                }

                @Override
                public void onNeedVerify(PublicVerifyStateModel model) {
                    Logger.info("WifiListFragmentPresenterImpl", "changeInternetStatus needVerify ");
                    if (connectType == ConnectType.MATCHED) {
                        // The matched panel is redrawn on every need-verify reply so that it shows
                        // the verifier's current attempt count.
                        wifiListView.changeStateConnectPublicUnVerifyMatched(ssid, wifiVerifier.getAttemptCount());
                    } else {
                        if (wifiInfoWindows.getCurrentState() != ConnectionState.ConnectPublicUnVerify) {
                            wifiListView.changeStateConnectPublicUnVerify(ssid, connectType);
                        }
                        // Opens the phone verify page at most once per BSSID, because
                        // updateLoginPhone remembers the last BSSID in preferences.
                        updateLoginPhone(wifiInfo.getBSSID());
                    }
                }

                @Override
                public void onNoInternet(PublicVerifyStateModel model) {
                    Logger.info("WifiListFragmentPresenterImpl", "changeInternetStatus noInternet ");
                    wifiListView.setConnectedInternet(false);
                    wifiListView.changeStateConnectNoInternet(ssid);
                }
            }, ssid, bssid);

        } else {
            Logger.info("WifiListFragmentPresenterImpl", "changeInternetStatus return wifiInfo = " + wifiInfo);
        }
    }

    /**
     * Message.obtain takes the message from the platform pool. With no messenger yet, the message
     * is simply not sent, and nothing is queued for later.
     */
    private void sendServiceMessage(int msg) {
        Logger.info("WifiListFragmentPresenterImpl", "mWifiManagerService = " + serviceMessenger + " msg = " + msg);
        if (serviceMessenger != null) {
            Message uMessage = Message.obtain(null, msg);
            uMessage.replyTo = replyMessenger;
            try {
                serviceMessenger.send(uMessage);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void unbindWifiService() {
        Logger.info("WifiListFragmentPresenterImpl", "unbindService");
        // Message 1 is sent before unbinding, while the binder is still usable.
        sendServiceMessage(1);
        context.unbindService(serviceConnection);
    }

    private void bindWifiService() {
        Logger.info("WifiListFragmentPresenterImpl", "bindService");
        Intent intent = new Intent(context, WifiManageService.class);
        intent.putExtra("data", "msg from WifiListFragmentPresenterImpl");
        // BIND_AUTO_CREATE starts the service if it is not already running. The matching unbind in
        // onDestroy goes through the same serviceConnection object.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopGiftBlink() {
        wifiListView.switchToContactUs();
        giftBlinking = false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void setWifiEnabled(boolean enable) {
        Logger.info("WifiListFragmentPresenterImpl", "check = "+enable+" mWifiManagerHelp.isWifiOpen() = " + wifiManagerHelper.isWifiEnabled());
        if (enable) {
            if (!wifiManagerHelper.isWifiEnabled()) {
                FlurryTracker.logEventWithType("wifimain_page_click_wifibutton", "on");
                LogUploader.events.add("B2");
                enableWifi();
            }
        } else {
            if (wifiManagerHelper.isWifiEnabled()) {
                FlurryTracker.logEventWithType("wifimain_page_click_wifibutton", "off");
                LogUploader.events.add("B2");
                disableWifi();
            }
        }
    }

    //禁用wifi
    private void disableWifi(){
        wifiManagerHelper.disableWifi();
    }

    /**
     * removeMessages before the delayed send keeps at most one repeat queued. Each repeat comes
     * 10000 ms, or ten seconds, after the last restart.
     */
    private void restartGiftAnimation() {
        Logger.info("WifiListFragmentPresenterImpl", "restartGiftAnimation isBlink  = "+giftBlinking);
        if (giftBlinking) {
            mainHandler.removeMessages(MSG_GIFT_ANIMATION_REPEAT);
            mainHandler.sendEmptyMessageDelayed(MSG_GIFT_ANIMATION_REPEAT, 10000L);
        }
    }

    /**
     * Sends immediately rather than delayed, so the first usage request happens now. The handler
     * then re-posts itself every five minutes while the panel stays in ConnectPublicVIP.
     */
    public void scheduleVipUsageRefresh() {
        mainHandler.removeMessages(MSG_REFRESH_VIP_USAGE);
        mainHandler.sendEmptyMessage(MSG_REFRESH_VIP_USAGE);
    }

    /**
     * The footer mode and sticky background are set right after construction, and both listeners
     * are attached here, before initDependencies calls bindViews.
     */
    private void initViews() {
        wifiInfoWindows = new WifiInfoWindowsView(context);
        footerView = new WifiListFooterView(context);
        setFooterMode();
        stickyView = new WifiListStickyView(context);
        stickyView.setBackgroundTop(R.drawable.bg_corner_sticky);
        initItemListener();
        setStickyListener();
    }

    private void setFooterMode() {
        if (CommUtil.isIndiaRegion(context)) {
            footerView.setMode(WifiListFooterView.Mode.INDIA);
        } else {
            footerView.setMode(WifiListFooterView.Mode.INTERNATION);
        }
    }

    private void setStickyListener() {
        // These callbacks forward to the same entry points as the view's own buttons. The map
        // click passes fromType 2, which logMapClick logs as wifi_click_map_bt_1 or _2.
        stickyView.setOnStickyClickListener(new WifiListStickyView.OnStickyClickListener() {
            @Override
            public void onFindClick() {
                findFreeWifi();
            }

            @Override
            public void onSettingClick() {
                CommUtil.openWirelessSettings(context);
            }

            @Override
            public void onMapClick() {
                openMap(null, 2);
            }

            @Override
            public void onVirtualWifiClick() {
                openVirtualWifi();
            }
        });
    }

    private void initItemListener() {
        wifiInfoWindows.setItemListener(new ItemListener() {
            @Override
            public void onConnectClicked() {
                // FastClickUtil debounces repeated taps. The VIP connect uses CLICK_TYPE 1 and
                // request code 4, so its result comes back through onActivityResult case 4 like
                // other connects.
                if (!FastClickUtil.isFastClick()) {
                    if (vipWifi != null) {
                        Intent intent = new Intent(context, WifiConnectActivity_.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("WIFI_MODEL", vipWifi);
                        bundle.putInt("CLICK_TYPE", 1);
                        intent.putExtras(bundle);
                        fragment.startActivityForResult(intent, 4);
                    }
                }
            }

            @Override
            public void onAvailableConnectClicked() {
                // connectSelectedWifi passes fromValue 0, which openWifiConnect turns into
                // CONNECT_SOURCE 3 whenever the selected network's score is above 0.
                if (!FastClickUtil.isFastClick() && selectedWifi != null) {
                    FlurryTracker.logEvent("wifi_page_click_connect");
                    connectSelectedWifi(0);
                }
            }
        });
    }

    @Override
    public void verifyFromSnackBar(boolean isMatched) {
        if (isMatched) {
            if (!TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context))) {
                startVerify();
            }else {
                wifiListView.showSelectVerifyPopup(wifiInfo);
            }
        } else {
            if (CommUtil.isVipSsid(context, wifiInfo.getSSID().trim().replace("\"", "").trim())) {
                openH5Page();
            } else {
                CommUtil.openWifiVerifyPage(context);
            }
        }
    }

    @Override
    public void refreshNetworkState(boolean delayed) {
        if (delayed) {
            updateNetworkStateDelayed();
        } else {
            updateNetworkState();
        }
    }

    //加载并展示礼物广告
    @Override
    public void loadGiftAd() {
        // The activity is cast to MainActivity, so the host must be that class. giftAd is built on
        // the first call and reused for every later load.
        if (activity != null) {
            ((MainActivity) activity).showGiftDialog();
            Logger.info("WifiListFragmentPresenterImpl", "showAdGift  start");
            if (giftAd == null) {
                giftAd = new TalbenixNatived(activity, activity.getString(R.string.talbenix_gift_key), 1);
            }
            giftAd.loadAd(new TalbenixAdListener() {
                @Override
                public void onLoaded(List<AD> list, String s) {
                    Logger.info("WifiListFragmentPresenterImpl", "showAdGift  onLoaded size = "+list.size()+" s = "+s);
                    // Only the first ad of the list is shown. The load is dropped if the activity
                    // is finishing or a gift ad is already on screen.
                    if (activity != null && !list.isEmpty()) {
                        if (activity.isFinishing() || ((MainActivity) activity).isGiftAdShowing()) {
                            return;
                        }
                        ((MainActivity) activity).showGiftAd(list.get(0), giftAd);
                    }
                }

                @Override
                public void onError(TalbenixError s2, String s) {
                    Logger.info("WifiListFragmentPresenterImpl", "showAdGift onError s = "+s);
                }

                @Override
                public void onClick(AD ad, String s) {
                    Logger.info("WifiListFragmentPresenterImpl", "showAdGift onClick");
                }

                @Override
                public void onShowed(AD ad, String s) {
                    Logger.info("WifiListFragmentPresenterImpl", "showAdGift onShowed");
                }
            });
        }
    }

    /**
     * Cleared before every selected-network connect so that the activity no longer treats a
     * one-key connect as pending.
     */
    private void clearOneKeyConnectPending() {
        if (activity != null) {
            ((MainActivity) activity).setOneKeyConnectPending(false);
        }
    }

    public void connectSelectedWifi(int fromValue) {
        clearOneKeyConnectPending();
        openWifiConnect(selectedWifi, fromValue);
    }

    @Override
    public void openWifiConnect(WifiInfoModel wifi, int fromType) {
        if (wifi != null) {
            Intent intent = new Intent(context, WifiConnectActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("WIFI_MODEL", wifi);
            int click_type = getClickType(wifi.getType());
            Logger.info("WifiListFragmentPresenterImpl", "click_type = " + click_type);
            bundle.putInt("CLICK_TYPE", click_type);
            Logger.info("WifiListFragmentPresenterImpl", "mLastReceiveScanResultTime = "+lastScanTime);
            bundle.putLong("lastScanTime", lastScanTime);
            Logger.info("WifiListFragmentPresenterImpl", "score = " + wifi.getScore());
            if (fromType == 0 && wifi.getScore() > 0) {
                fromType = 3;
            }
            bundle.putInt("CONNECT_SOURCE", fromType);
            intent.putExtras(bundle);
            fragment.startActivityForResult(intent, 4);
        }
    }

    /**
     * Maps the model type to a CLICK_TYPE. Types 1, 2, 20 and 22 give 0, types 4 to 7 give 1, and
     * anything else gives 2. For example, type 7 gives 1 and type 3 gives 2.
     */
    private int getClickType(int value) {
        int click_type = 2;
        if (value == 20 || value == 2 || value == 1 || value == 22) {
            click_type = 0;
        } else if (value == 4 || value == 7 || value == 6 || value == 5) {
            click_type = 1;
        }
        return click_type;
    }

    @Override
    public void verifyCurrentWifi() {
        if (wifiManagerHelper.isWifiConnected()) {
            // Reads fresh connection info instead of the cached wifiInfo field, but startVerify,
            // reached through checkAutoVerify, still uses the cached field.
            final WifiInfo wifiInfo = wifiManagerHelper.updateConnectionInfo();
            if (CommUtil.isValidSsid(wifiInfo)) {
                String ssid = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(ssid)) {
                    final String finalSsid = ssid.replaceAll("\"", "");
                    final String bssid = wifiInfo.getBSSID();
                    PublicVerifyStateModel.notifyConnectState(context, new StateCallback() {
                        // Only the mismatch and need-verify outcomes trigger verification. A
                        // completed or no-internet stored state leaves the screen as it is.
                        @Override
                        public void onStateMismatch(PublicVerifyStateModel model) {
                            Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublicNormal unChecked");
                            checkAutoVerify();
                        }

                        @Override
                        public void onConnectComplete(PublicVerifyStateModel model) {
                            Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublicNormal setUIConnectComplete ");
                        }

                        @Override
                        public void onNeedVerify(PublicVerifyStateModel model) {
                            Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublicNormal needVerify");
                            checkAutoVerify();
                        }

                        @Override
                        public void onNoInternet(PublicVerifyStateModel model) {
                        }

                        // Only an auto-verifiable SSID with a stored phone number reaches
                        // startVerify. Both other combinations open the manual verify page.
                        private void checkAutoVerify() {
                            boolean isWifiCanAutoVerify = CommUtil.canAutoVerify(context, finalSsid);
                            Logger.info("WifiListFragmentPresenterImpl", "verify finalSsid = " + finalSsid + " isWifiCanAutoVerify = " + isWifiCanAutoVerify);
                            if (isWifiCanAutoVerify) {
                                if (!TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context))) {
                                    startVerify();
                                } else {
                                    CommUtil.openWifiVerifyPage(context);
                                }
                            } else {
                                CommUtil.openWifiVerifyPage(context);
                            }
                        }
                    }, finalSsid, bssid);
                }
            }
        }
    }

    @Override
    public void disconnectWifi() {
        wifiManagerHelper.disconnectWifi(true);
    }

    @Override
    public void forgetCurrentWifi() {
        // updateConnectionInfo is called twice, once for the null check and once for the SSID. The
        // network is deleted by its unquoted SSID.
        if(  wifiManagerHelper!=null &&  wifiManagerHelper.updateConnectionInfo()!=null){
            String  currentssid =  wifiManagerHelper.updateConnectionInfo().getSSID();
            Logger.debug("WifiListFragmentPresenterImpl", "currentssid   " + currentssid);
            if (!TextUtils.isEmpty(currentssid)) {
                boolean b =  wifiManagerHelper.deleteNetworkBySsid(currentssid.replace("\"", ""));
                Logger.debug("WifiListFragmentPresenterImpl", "delete  Conntect  = " + b);
            }
        }
    }

    @Override
    public void shareWifi(WifiInfoModel w) {
        Logger.debug("WifiListFragmentPresenterImpl", "分享");
        // Nothing is shown for a model without a scan result. The share popup receives the raw
        // SSID and false.
        if (w.getScanResult() != null) {
            wifiListView.showSharePopup(w.getScanResult().SSID, false);
        }
    }

    /**
     * Three or more attempts, or no stored phone, fall back to the manual page. Worked case: with
     * attemptCount 2, a phone stored and a valid cached SSID, the verifier starts; with
     * attemptCount 3 it never does. An invalid SSID with fewer attempts does nothing.
     */
    private void startVerify() {
        if (wifiVerifier.getAttemptCount() >= 3 || TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context))) {
            CommUtil.openWifiVerifyPage(context);
        } else if (CommUtil.isValidSsid(wifiInfo)) {
            wifiVerifier.startVerify(false, wifiInfo.getSSID(), wifiInfo.getBSSID(), selectedScanResult);
        }
    }

    @Override
    public void onResume() {
        // Network state is refreshed before reVerifyPublicWifi(true), which re-checks the current
        // network with forceShowHint set, so the result may open the verify or H5 page.
        updateNetworkState();
        Logger.info("WifiListFragmentPresenterImpl", "onResume mFilterWifiDatas size = " + filterWifiList.size());
        reVerifyPublicWifi(true);

        // The automatic free-Wi-Fi search runs 300 ms after resume on mainHandler, so onPause or
        // onDestroy before then do not cancel it; only clearHandlers does.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoCheckOnlinePwd();
            }
        }, 300);

        // Any verification left running from before the pause is stopped on return.
        if (wifiVerifier.isVerifying()) {
            wifiVerifier.stopVerify();
        }

        // The service is told about resume with flag 5 and about pause with flag 4, both through
        // startService intents rather than the messenger.
        notifyServiceResume();
        if (connectedPageShown) {
            FlurryTracker.logTimedEvent("wifimain_connected_page");
        }
        // Re-arms the gift repeat that stopGiftAnimation removed in onPause, but only while
        // giftBlinking is true.
        restartGiftAnimation();
    }

    private void notifyServiceResume() {
        Intent intent = new Intent(context, WifiManageService.class);
        intent.putExtra("flag", 5);
        context.startService(intent);
    }

    private void updateNetworkState() {
        // The free Wi-Fi search is offered whenever any of mobile data enabled, mobile connected or
        // Wi-Fi connected holds.
        if (!NetworkUtils.isMobileDataEnabled(context)
                && !NetworkUtils.isMobileConnected(context)
                && !wifiManagerHelper.isWifiConnected()) {
            wifiListView.setFindVisible(false);
        } else {
            wifiListView.setFindVisible(true);
        }
    }

    private void updateNetworkStateDelayed() {
        // 0x2bc is 700 ms. Only the latest-state read is delayed; callers change the panel state
        // before it runs.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNetworkState();
            }
        }, 0x2bc);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        // Stopping the VIP refresh here means it restarts only through scheduleVipUsageRefresh.
        mainHandler.removeMessages(MSG_REFRESH_VIP_USAGE);
        // With the accessibility service enabled, the verify view is left up across the pause.
        if (!accessibilityHelper.isServiceEnabled()) {
            wifiVerifier.dismissVerifyView();
        }
        notifyServiceStop();
        // Ends the connected-page timed event so that the next onResume or changeStateConnect can
        // start it again.
        if (connectedPageShown) {
            connectedPageShown = false;
            FlurryTracker.endTimedEvent("wifimain_connected_page");
        }
        stopGiftAnimation();
    }

    private void notifyServiceStop() {
        Intent intent = new Intent(context, WifiManageService.class);
        intent.putExtra("flag", 4);
        context.startService(intent);
    }

    private void stopGiftAnimation() {
        if (giftBlinking) {
            mainHandler.removeMessages(MSG_GIFT_ANIMATION_REPEAT);
        }
    }

    @Override
    public void onDestroy() {
        unbindWifiService();
        wifiApi.quitWorkThread();
        clearHandlers();
    }

    private void clearHandlers() {
        // A null token removes every message and Runnable, including the VIP and gift loops.
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    private void autoCheckOnlinePwd() {
        // A launch from a notification skips the automatic search once and clears the flag, so the
        // next resume searches normally.
        final MainActivity mainActivity = (MainActivity) activity;
        boolean isFromNotification = false;
        if (mainActivity != null) {
            isFromNotification = mainActivity.isOpenedFromNotification();
        }
        Logger.info("WifiListFragmentPresenterImpl", "autoCheckOnlinePwd isFromNotification = " + isFromNotification);
        if (!isFromNotification) {
            switch (autoCheckState) {
                case UNCHECK:
                case TURN_TO_OPEN:
                case REFUSE:
                    // The search runs only with mobile data or Wi-Fi connected. It passes isAction
                    // false, so without a network it logs events but shows no dialog and keeps
                    // autoCheckState.
                    if (NetworkUtils.isMobileConnected(context) || wifiManagerHelper.isWifiConnected()) {
                        searchFreeWifi(checkOnlinePwdState, false); //如果开启了wifi或者网络的话，就会自动查找免费wifi
                    }
                    break;
                case AUTO_CHECKED:
                case OPEN_MAP:
                    break;
            }
        } else if (mainActivity != null) {
            mainActivity.setOpenedFromNotification(false);
        }
    }

    //重新检查当前连接的wifi的认证状态
    private void reVerifyPublicWifi(boolean forceShowHint) {
        Logger.info("WifiListFragmentPresenterImpl", "reVerifyPublic mWifiHelp.isWifiActive() = " + wifiManagerHelper.isWifiConnected());
        if (wifiManagerHelper.isWifiConnected()) {
            // The no-wifi view is hidden only when there are results. The re-check itself runs only
            // with scan results and forceShowHint.
            if (!scanResults.isEmpty()) {
                wifiListView.hideNoWifiView();
            }
            Logger.info("WifiListFragmentPresenterImpl", "reVerifyPublic mWifiInfo = "+wifiInfo+" mScanResults.isEmpty() = " + scanResults.isEmpty());
            if (!scanResults.isEmpty() && forceShowHint) {
                if (CommUtil.isValidSsid(wifiInfo)) {
                    ScanResult result = wifiApi.getScanResult(wifiInfo.getBSSID());
                    boolean is_public = false;
                    if (result == null) {
                        is_public = WifiManagerHelper.isPublicWifi(scanResults, wifiInfo.getBSSID());
                    } else {
                        // A scan result that needs no password counts as public. Public networks
                        // then split into auto-verifiable, which take the matched path, and the
                        // rest, which take the public or VIP path.
                        is_public = !WifiManagerHelper.isRequirePassword(result.capabilities);
                    }
                    Logger.info("WifiListFragmentPresenterImpl", "reVerifyPublic is_public = " + is_public);
                    if (is_public) {
                        if (CommUtil.canAutoVerify(context, wifiInfo.getSSID())) {
                            changeStateConnectMatched(wifiInfo, forceShowHint);
                        } else {
                            changeStateConnectPublic(wifiInfo, forceShowHint);
                        }
                    } else {
                        // Secured networks still go through the stored-state check, labelled as
                        // ConnectType NORMAL.
                        verifyPublicWifiStatus(wifiInfo, forceShowHint);
                    }
                }
            }
        }
    }

    @Override
    public void openMap(WifiMaps maps, int fromType) {
        scanPaused = false;
        logMapClick(fromType);
        if (maps == null) {
            LogUploader.events.add("B4");
        }
        int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // SUCCESS means Play services are available. Otherwise the library's resolution
        // dialog is shown instead of the map.
        if (isAvailable == ConnectionResult.SUCCESS) {
            MapActivity_.intent(context).start();
        } else {
            GoogleApiAvailability.getInstance().getErrorDialog(activity, isAvailable, 0).show();
        }
    }

    private void logMapClick(int from) {
        // fromType 2 and 3 log the same pair of events, and any other value, such as the 4 sent
        // after a virtual Wi-Fi result, logs nothing. Worked case: fromType 1 with
        // freeWifiAroundNum "0" logs wifi_click_map_bt_3.
        switch (from) {
            case 1:
                if (freeWifiAroundNum.equals("0")) {
                    FlurryTracker.logEvent("wifi_click_map_bt_3");
                } else {
                    FlurryTracker.logEvent("wifi_click_map_bt_4");
                }
                break;
            case 2:
                if (freeWifiAroundNum.equals("0")) {
                    FlurryTracker.logEvent("wifi_click_map_bt_1");
                } else {
                    FlurryTracker.logEvent("wifi_click_map_bt_2");
                }
                break;
            case 3:
                if (freeWifiAroundNum.equals("0")) {
                    FlurryTracker.logEvent("wifi_click_map_bt_1");
                } else {
                    FlurryTracker.logEvent("wifi_click_map_bt_2");
                }
                break;
        }
    }

    @Override
    public void openVirtualWifi() {
        VirtualWifiConnectActivity_.intent(fragment)
                .startForResult(5);
    }

    @Override
    public void findFreeWifi() {
        Logger.info("WifiListFragmentPresenterImpl", "findFreeWifi mCheckOnlinePwdState = " + checkOnlinePwdState);
        // A user request is ignored only while a search is running, so a finished or failed search
        // (2 or 3) can be started again.
        if (checkOnlinePwdState != 1) {
            searchFreeWifi(checkOnlinePwdState, true);
        }
    }

    //查找免费可用的wifi资源
    public void searchFreeWifi(int checkOnlinePwdState, boolean isAction) {
        if (!NetworkUtils.isMobileConnected(context) && !wifiManagerHelper.isWifiConnected()) {
            logShowMap();

            FlurryTracker.logEvent("wifi_find_nointernet");
            // Only a user request switches to REFUSE and shows the mobile-data dialog. Because
            // REFUSE is still one of the auto-search states, the next resume tries again.
            if (isAction) {
                autoCheckState = AutoCheckState.REFUSE;
                wifiListView.showGprsDialog(context.getString(R.string.wl_gprs));
            }
        } else {
            // State 1 marks a search in progress. findFreeWifi skips new searches while the
            // state is 1, and it becomes 2 or 3 when the search ends.
            this.checkOnlinePwdState = 1;
            wifiListView.updateHeaderStickyStatus(this.checkOnlinePwdState, availableCount, false);
            wifiListView.updateStickyStatus(this.checkOnlinePwdState, availableCount, false);

            autoCheckState = AutoCheckState.AUTO_CHECKED;
            FlurryTracker.logTimedEvent("wifi_click_find_bt");
            LogUploader.events.add("B3");
            // The query is built from the current filtered list. Both callbacks end by rebuilding
            // the list through updateWifiList, with a refresh on success and without one on other
            // errors.
            wifiApi.queryWifiInfo(filterWifiList, new WifiListInteractor.QueryCallback() {
                @Override
                public void onSuccess(String responseString, final String requestParams) {
                    FlurryTracker.endTimedEvent("wifi_click_find_bt");
                    AvailableWifiModel availableWifiModel = CommUtil.fromJson(responseString, AvailableWifiModel.class);
                    // Without a parsed model nothing is stored, the map counts stay "0" and
                    // sortWifiList ends up empty.
                    if (availableWifiModel != null) {//保存到数据库中
                        wifiResultStore.insertOrReplaceServiceWifis(requestParams, availableWifiModel.getAvailableWifiList(), availableWifiModel.getSortWifiList(), availableWifiModel.getRid());
                    }
                    updateWifiMap(availableWifiModel);
                    sortWifiList.clear();
                    if (availableWifiModel != null && availableWifiModel.getAutoWifiList() != null && !availableWifiModel.getAutoWifiList().isEmpty()) {
                        FlurryTracker.logEvent("auto_wifilist_map_autowifi");
                    }
                    if (availableWifiModel != null && availableWifiModel.getSortWifiList() != null && !availableWifiModel.getSortWifiList().isEmpty()) {
                        sortWifiList.addAll(availableWifiModel.getSortWifiList());
                    }
                    // A session of LogUploader events starts only when none is open: eventType
                    // becomes "1" and startTime is taken on the server clock using the stored time
                    // difference. A result with no available networks and availableCount 0 ends
                    // the session instead.
                    if (availableWifiModel != null
                            && availableWifiModel.getAvailableWifiList() != null
                            && availableWifiModel.getAvailableWifiList().size() > 0) {
                        FlurryTracker.logEvent("wifi_show_list_1");
                        if (TextUtils.isEmpty(LogUploader.eventType)) {
                            LogUploader.eventType = "1";
                            LogUploader.startTime = System.currentTimeMillis()+ AppPreferences.getServerDiffTime(context);
                            LogUploader.events.clear();
                        }
                    } else if (availableCount > 0){
                        FlurryTracker.logEvent("wifi_show_list_3");
                        if (TextUtils.isEmpty(LogUploader.eventType)) {
                            LogUploader.eventType = "1";
                            LogUploader.startTime = System.currentTimeMillis()+ AppPreferences.getServerDiffTime(context);
                            LogUploader.events.clear();
                        }
                    } else {
                        FlurryTracker.logEvent("wifi_show_list_2");
                        if (!AppPreferences.isVirtualFreeShowed(context)) {
                            FlurryTracker.logEvent("wifi_show_list_4");
                        }
                        LogUploader.eventType = "";
                        LogUploader.startTime = 0;
                        LogUploader.events.clear();
                    }
                    updateWifiList(true);
                }
                //更新需要展示便利店的地图了
                private void updateWifiMap(AvailableWifiModel availableWifiModel) {
                    // Both counts are reset first, so a response without a map object reports zero
                    // networks around.
                    freeWifiAroundNum = "0";
                    freeWifiAroundMeter = "0";
                    if (availableWifiModel != null && availableWifiModel.getWifiMap() != null) {
                        freeWifiAroundNum = availableWifiModel.getWifiMap().getCount() + "";
                        freeWifiAroundMeter = availableWifiModel.getWifiMap().getDist() + "";
                        Logger.info("WifiListFragmentPresenterImpl", "updateWifiMap mFreeWifiAroundNum = " + freeWifiAroundNum + " mFreeWifiAroundMeter = " + freeWifiAroundMeter);
                    }
                    logShowMap();
                }

                @Override
                public void onError(int statusCode) {
                    FlurryTracker.endTimedEvent("wifi_click_find_bt");
                    WifiListPresenterImpl.this.checkOnlinePwdState = 3;
                    // NOTHING_TO_QUERY is handled like success for the sticky bar, so updateWifiList
                    // runs with a refresh; any other status refreshes without it and is logged as a
                    // timeout.
                    if (statusCode == WifiListInteractor.NOTHING_TO_QUERY) {
                        updateWifiList(true);
                    } else {
                        updateWifiList(false);
                        FlurryTracker.logEvent("wifi_find_outtime");
                    }
                    logShowMap();
                }
            });
        }
    }

    private void logShowMap() {
        // Compares the string form, so a count serialised as "0" is the only value that counts as
        // no networks around.
        if (freeWifiAroundNum.equals("0")) {
            FlurryTracker.logEvent("wifi_show_map_1");
        } else {
            FlurryTracker.logEvent("wifi_show_map_2");
        }
    }
    /**
     * Just show the UI after reset the data
     */
    private void updateWifiList(final boolean isNeedRefresh) {
        Logger.info("WifiListFragmentPresenterImpl", "updateWifiListData start ");
        wifiApi.setScanData(scanResults, new WifiListInteractor.DataCallback() {
            @Override
            public void onDataReady(final List<WifiInfoModel> filteredWifi, final List<WifiInfoModel> availableWifi, final List<WifiInfoModel> vipWifi, final Map<String, List<ScanResult>> gropedWifi, final String ssid) {
                Logger.info("WifiListFragmentPresenterImpl", "updateWifiListData finish ");
                // Set before the lifecycle check, so the state reads as checked even when the page
                // is already gone.
                checkOnlinePwdState = 2;//已检测
                // Returns before posting anything once the activity is destroyed or the fragment
                // is detached.
                if (activity.isDestroyed() || !fragment.isAdded()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The three lists are swapped by reference. availableWifiList is swapped
                        // under the connectingSsids lock.
                        vipWifiList = vipWifi;
                        filterWifiList = filteredWifi;
                        synchronized (connectingSsids) {
                            WifiListPresenterImpl.this.availableWifiList = availableWifi;
                        }
                        int count = availableWifi.size();
                        availableCount = count;
                        // 列表首项不是当前连接的wifi时，显示数量减一
                        int displayCount = filteredWifi.size() > 0 && filteredWifi.get(0).isSecure() ? count : count - 1;
                        // Other subscribers get the SSID-grouped scan map through the bus before
                        // the view is redrawn.
                        BusProvider.getBus().post(new ScanResultsMapEvent(gropedWifi));
                        wifiListView.showWifiData(displayCount, filteredWifi, gropedWifi, WifiListPresenterImpl.this.availableCount, ssid,freeWifiAroundNum,freeWifiAroundMeter);

                        updateUnconnectedWifiInfo();//跟新没有连接wifi的消息

                        refreshStickyStatus(isNeedRefresh);
                        // The banner for free Wi-Fi around appears only when Wi-Fi is not
                        // connected and no available network was found, for example with zero
                        // available while the phone is on mobile data.
                        if (!wifiManagerHelper.isWifiConnected() && WifiListPresenterImpl.this.availableCount == 0) {
                            stickyView.showFreeWifiAround(freeWifiAroundNum, freeWifiAroundMeter);
                        } else {
                            stickyView.hideFreeWifiAround();
                        }
                    }
                });
            }

            @Override
            public void onNoData() {
                Logger.info("WifiListFragmentPresenterImpl", "updateWifiListData empty ");
                checkOnlinePwdState = 2;//已检测
                if (activity.isDestroyed() || !fragment.isAdded()) {
                    return;
                }
                if (wifiManagerHelper.isWifiEnabled()) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(LogUploader.eventType)) {
                                LogUploader.eventType = "2";
                                LogUploader.startTime = System.currentTimeMillis()+ AppPreferences.getServerDiffTime(context);
                                LogUploader.events.clear();
                            }
                            // A connected but paused scan still shows the unconnected panel.
                            if (wifiManagerHelper.isWifiConnected()&&!scanPaused) {
                                changeStateConnect(false);
                            } else {
                                changeStateUnConnect();
                            }
                        }
                    });
                }
            }
        });
    }

    private void refreshStickyStatus(boolean updateMap){
        wifiListView.updateHeaderStickyStatus(checkOnlinePwdState, availableCount, updateMap);
        wifiListView.updateStickyStatus(checkOnlinePwdState, availableCount, updateMap);
        // Only a refreshing update also scrolls the list to the top.
        if ( updateMap) {
            wifiListView.scrollListToTop();
        }
    }

    //recover to scan
    @Override
    public void enableWifi() {
        // Despite its name this only resumes scanning through the interactor; it does not switch
        // the radio itself.
        wifiApi.resumeScan();
    }

    @Override
    public void onWifiItemClick(WifiInfoModel wifiInfoModel) {
        if(FastClickUtil.isFastClick()){
            return;
        }
        selectedScanResult = wifiInfoModel.getScanResult();
        String ssid = wifiInfoModel.getScanResult().SSID;
        Logger.debug("WifiListFragmentPresenterImpl",wifiManagerHelper.isWifiConnected()+" 当前连接 ： "+  wifiManagerHelper.updateConnectionInfo().getSSID() +"  当前： "+ ssid);
        // updateConnectionInfo is read fresh here, while the change-dialog branches below use the
        // cached wifiInfo field.
        boolean issame=wifiManagerHelper.isWifiConnected() && CommUtil.isSameSsid(wifiManagerHelper.updateConnectionInfo().getSSID(), ssid);
        if(issame){
            return;
        }
        if (wifiInfoModel.getType() == WifiListInteractorImpl.TYPE_AUTO) {
            FlurryTracker.logEvent("wifi_click_autowifi");
            if (TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context))) {
                wifiListView.showAutoVerifyPopup(wifiInfoModel);
            } else {
                if (wifiManagerHelper.isWifiConnected()) {
                    // If the cached SSID is invalid while the device is connected, finalSsid stays
                    // empty and the tap does nothing.
                    String finalSsid = "";
                    if (CommUtil.isValidSsid(wifiInfo)) {
                        finalSsid = wifiInfo.getSSID().replaceAll("\"", "");
                    }
                    if (!TextUtils.isEmpty(finalSsid)) {
                        wifiListView.showChangeWifiDialog(finalSsid, wifiInfoModel);
                    }
                } else {
                    openWifiConnect(wifiInfoModel, 0);
                }
            }

        } else if (wifiInfoModel.getType() != WifiListInteractorImpl.TYPE_LOCKED) {
            // Type 5 is logged under a separate event; both branches connect the same way.
            if(wifiInfoModel.getType() == 5){
                FlurryTracker.logEvent("wifi_click_buswifi");
            }else {
                FlurryTracker.logEvent("wifi_click_freewifi");
            }

            if (wifiManagerHelper.isWifiConnected()) {
                String finalSsid = "";
                if (CommUtil.isValidSsid(wifiInfo)) {
                    finalSsid = wifiInfo.getSSID().replaceAll("\"", "");
                }
                if (!TextUtils.isEmpty(finalSsid)) {
                    wifiListView.showChangeWifiDialog(finalSsid, wifiInfoModel);
                }
            } else {
                openWifiConnect(wifiInfoModel, 0);
            }
        } else {
            FlurryTracker.logEvent("wifi_click_unknowwifi");
            LogUploader.events.add("B11");
            Logger.debug("WifiListFragmentPresenterImpl", "密码连接");
            // Locked networks open the password page with CLICK_TYPE 4 and request code 4. The
            // fade is applied right after the start.
            Intent intent = new Intent(context, WifiPwdConnectActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("WIFI_MODEL", wifiInfoModel);
            bundle.putInt("CLICK_TYPE", 4);
            intent.putExtras(bundle);
            fragment.startActivityForResult(intent, 4);
            activity.overridePendingTransition(R.anim.alpha_in, 0);
        }
    }

    @Override
    public void openWifiConnect(WifiInfoModel data) {
        openWifiConnect(data, 0);
        wifiListView.dismissAutoVerifyPopup();
    }

    @Override
    public void openFreeWifiPlan(boolean fromPlan, WifiInfoModel wm) {
        startFreeWifiPlan(fromPlan, wm);
        wifiListView.dismissAutoVerifyPopup();
    }

    /**
     * Both parameters are ignored. The activity is started from the host activity, not the
     * fragment, so its result with code 2 reaches the activity and not this presenter's
     * onActivityResult.
     */
    private void startFreeWifiPlan(boolean from_plan, WifiInfoModel wm) {//打开免费wifi计划的展示
        AppPreferences.setShowFreeWifiProgramTip(context, false);//不展示打开免费计划的提示
        Intent intent = new Intent(context, FWPlanMainActivity_.class);
        intent.putExtra("position", "wifimain_page");
        fragment.getActivity().startActivityForResult(intent, 2);
    }

    private void updateWifiInfo(List<ScanResult> scanResults) {
        // Scan lists go through updateScanResults and then a silent re-check of the current
        // network, forceShowHint false, which only hides the no-Wi-Fi view.
        Logger.info("WifiListFragmentPresenterImpl", "updateWifiInfo scanResults =  "+scanResults.size());
        updateScanResults(scanResults);
        reVerifyPublicWifi(false);
    }

    private void updateScanResults(List<ScanResult> scanResults) {
        // Clearing first means a paused scan leaves the list empty rather than stale. The loading
        // indicator is hidden even when no results were kept.
        this.scanResults.clear();
        if (!scanPaused) {
            this.scanResults.addAll(scanResults);
        }
        updateWifiList(false);
        wifiListView.hideWifiLoading();
    }

    @Override
    public void onWifiConnectionChanged(final WifiInfoEvent event) {
        long delay = 0;
        if (!CommUtil.isActivityOnTop(activity)) {
            delay = 500;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int state = event.getConnectionState();
                final WifiInfo wifiInfo = event.getWifiInfo();
                // In state 0 the event's WifiInfo is kept only when it has a BSSID. Any other
                // state clears the cached info, so later code sees an invalid SSID.
                if (state == 0) {
                    if (wifiInfo.getBSSID() == null) {
                        WifiListPresenterImpl.this.wifiInfo = null;
                    } else {
                        WifiListPresenterImpl.this.wifiInfo = wifiInfo;
                    }
                } else {
                    WifiListPresenterImpl.this.wifiInfo = null;
                }
                ConnectionState lastState = wifiInfoWindows.getCurrentState();
                Logger.info("WifiListFragmentPresenterImpl", "wifiConnectionChange state = "+state);
                if (state == 0) {
                    // A newly connected network starts with a fresh attempt budget for
                    // startVerify's three-attempt limit.
                    wifiVerifier.resetAttemptCount();
                    wifiListView.scrollListToTop();
                    changeStateConnect(false);
                    updateNetworkState();
                } else if (state == 1) {
                    changeStateUnConnect();
                    updateNetworkStateDelayed();
                } else if (state == 2) {
                    // State 2 is ignored while the radio is off, since the shut page already
                    // shows.
                    if (wifiManagerHelper.isWifiEnabled()) {
                        changeStateUnConnect();
                        updateNetworkStateDelayed();
                    }
                }
				if (wifiInfoWindows.getCurrentState() != lastState) {
					updateWifiList(false);
				}
            }
        }, delay);
    }
    //更新没有连接wifi的页面信息
    private void updateUnconnectedWifiInfo() {
        Logger.info("WifiListFragmentPresenterImpl", "updateUnConnectWifiInfo ");
        if (wifiManagerHelper.isWifiEnabled()) { //如果mwifi已经开启了
            if (wifiManagerHelper.isWifiConnected()) {  //如果wifi连接了
                Logger.info("WifiListFragmentPresenterImpl", "updateUnConnectWifiInfo vWifiInfoWindows.getCurrentState() = "+wifiInfoWindows.getCurrentState());

                if (wifiInfoWindows.getCurrentState() == ConnectionState.UNKONWN) {
                    // true asks the verify paths to request a service re-check when the state is
                    // pending.
                    changeStateConnect(true);
                }
                if (!scanResults.isEmpty()) {
                    wifiListView.hideNoWifiView();
                }
            } else {
                changeStateUnConnect();
            }
        }
    }

    /**
     * The hover is dismissed in every state but the four unconnected ones (the page keeps it in
     * ConnectPublicVIP).
     */
    private void dismissHoverH5IfConnected() {
        // Compares against the four unconnected states one by one, so any new unconnected state
        // must be added here or the hover will be dismissed there.
        if (wifiInfoWindows.getCurrentState() != ConnectionState.UnConnectFoundAvailableWifi
                && wifiInfoWindows.getCurrentState() != ConnectionState.UnConnectFoundVip
                && wifiInfoWindows.getCurrentState() != ConnectionState.UnConnectNormal
                && wifiInfoWindows.getCurrentState() != ConnectionState.UnConnectSearch) {
            wifiListView.dismissHoverH5UnlessVip();
        }
    }

    /**
     * Picks the panel in priority order: a selected available network, then a strong VIP network,
     * then the plain list. Worked case: no selection and a first VIP with signal level 3 gives the
     * normal panel with the filtered count, and level 4 gives the VIP panel.
     */
    private void changeStateUnConnect() {
        Logger.info("WifiListFragmentPresenterImpl", "mFilterWifiDatas = "+filterWifiList.size()+"mVIPWifiResultList = "+vipWifiList.size());
        if (connectedPageShown) {
            connectedPageShown = false;
            FlurryTracker.endTimedEvent("wifimain_connected_page");
        }
        dismissHoverH5IfConnected();
        // With an empty filtered list the screen switches to the map search, which loads the
        // counts of networks around and checks Play services.
        if (filterWifiList.isEmpty()) {//如果为空的话，就展示地图了
            updateFreeWifiInMap();
            checkGooglePlayServices(); //再次判定，google play 是否能用
        } else {
            wifiListView.hideNoWifiView();
            String ssid = selectedWifi == null ? "" : selectedWifi.getScanResult().SSID.replace("\"", "");
            if (TextUtils.isEmpty(ssid)) {
                if (vipWifiList.isEmpty()) {
                    vipWifi = null;
                    wifiListView.changeStateUnConnectNormal(filterWifiList.size());
                } else {
                    WifiInfoModel wifi = vipWifiList.get(0);
                    if (wifi.getSignalLevel() > 3) {
                        vipWifi = wifi;
                        wifiListView.changeStateUnConnectFoundVip(wifi.getScanResult());
                    } else {
                        vipWifi = null;
                        wifiListView.changeStateUnConnectNormal(filterWifiList.size());
                    }
                }
            } else {
                wifiListView.changeStateUnConnectFoundAvailableWifi(ssid);
            }
        }
        // Both steps run on every path, so the connected menu is expanded and the snackbar-closed
        // flag is reset even on the map branch.
        wifiListView.expandConnectedMenu();
        AppPreferences.setSnackbarClose(context, false);
    }

    private void checkGooglePlayServices() {
        // The same availability result decides both the search panel mode and the no-Wi-Fi view.
        int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        Logger.info("wifilistadapter", "state = "+state);
        wifiListView.changeStateUnConnectSearch(state == ConnectionResult.SUCCESS);
        wifiListView.showNoWifiView(state == ConnectionResult.SUCCESS, false);
    }

    @Override
    public void refreshFreeWifiInMapIfNeeded() {
        if (needUpdateMap) {
            updateFreeWifiInMap();
        }
    }

    /**
     * The map is loaded unless the panel is already in UnConnectSearch, and needUpdateMap forces a
     * reload even there. The flag is cleared before the request, so only a new NO_LOCATION failure
     * sets it again.
     */
    public void updateFreeWifiInMap() {
        ConnectionState last_state = wifiInfoWindows.getCurrentState();
        Logger.info("WifiListFragmentPresenterImpl", "updateFreeWifiInMap last_state = " + last_state + " isNeedUpdateFreeWifiInMapAround = " + needUpdateMap);
        if (ConnectionState.UnConnectSearch != last_state || needUpdateMap) {
            Logger.info("WifiListFragmentPresenterImpl", "updateFreeWifiInMap start");
            needUpdateMap = false;
            wifiApi.loadWifiMap(new WifiListInteractor.MapCallback() {
                @Override
                public void onResult(int dist, int count) {
                    // The numbers are stored as strings for the logging comparisons, but the view
                    // receives them as ints.
                    freeWifiAroundNum = count + "";
                    freeWifiAroundMeter = dist + "";
                    updateFreeWifiCount(dist, count);
                    Logger.info("WifiListFragmentPresenterImpl", "getFreeWifiInMapAround success dist = " + dist + " count = " + count);
                }

                @Override
                public void onError(int error_code) {
                    FlurryTracker.logEvent("wifi_show_map_3");
                    // Only NO_LOCATION marks the map for a later reload through
                    // refreshFreeWifiInMapIfNeeded.
                    if (error_code == WifiListInteractor.NO_LOCATION) {
                        needUpdateMap = true;
                    }
                    Logger.info("WifiListFragmentPresenterImpl", "getFreeWifiInMapAround failed error_code = " + error_code);
                }
            });
        }
    }
    //更新免费wifi的数量
    private void updateFreeWifiCount(int distance, int numberCount) {
        // A result that arrives after the panel has left UnConnectSearch updates the stored counts
        // but not the screen.
        if (wifiInfoWindows.getCurrentState() == ConnectionState.UnConnectSearch) {
            wifiListView.showFreeWifiAround(distance, numberCount);
        }
    }

    /**
     * connectedPageShown keeps the timed event from being started twice. changeStateUnConnect and
     * onPause end it and clear the flag.
     */
    private void changeStateConnect(boolean updateMapAround) {
        if (!connectedPageShown) {
            connectedPageShown = true;
            FlurryTracker.logTimedEvent("wifimain_connected_page");
        }
        Logger.info("WifiListFragmentPresenterImpl", "changeStateConnect mWifiInfo = "+wifiInfo+" mScanResults.isEmpty() =  "+scanResults.isEmpty());
        wifiListView.dismissSnackBarUnVerify();
        // An invalid SSID stops processing here, after the unverified snackbar has already been
        // dismissed and the timed event started.
        if (!CommUtil.isValidSsid(wifiInfo)) {
            return;
        } else {
            // Starts as true, so only an actual capability lookup can make a network non-public.
            boolean is_public = true;
            String bssid = wifiInfo.getBSSID();
            if (!scanResults.isEmpty()) {
                ScanResult result = wifiApi.getScanResult(bssid);
                if (result == null) {
                    is_public = WifiManagerHelper.isPublicWifi(scanResults, bssid);
                } else {
                    is_public = !WifiManagerHelper.isRequirePassword(result.capabilities);
                }
            } else {
                is_public = CommUtil.isVipSsid(context, wifiInfo.getSSID()) || CommUtil.canAutoVerify(context, wifiInfo.getSSID());
                wifiListView.showNoWifiView(false, true);
            }
            Logger.info("WifiListFragmentPresenterImpl", "is_public = "+is_public);
            if (is_public) {
                if (CommUtil.canAutoVerify(context, wifiInfo.getSSID())) {
                    changeStateConnectMatched(wifiInfo, updateMapAround);
                } else {
                    changeStateConnectPublic(wifiInfo, updateMapAround);
                }
            } else {
                verifyPublicWifiStatus(wifiInfo, updateMapAround);
            }
        }
    }

    /**
     * Secured-network path. A stored mismatch is treated as state 0, pending, and need-verify or
     * no-internet pass the stored state through. isReVerify decides whether the service is asked
     * to check again.
     */
    private void verifyPublicWifiStatus(final WifiInfo wifiInfo, final boolean isReVerify) {
        if (CommUtil.isValidSsid(wifiInfo) && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
            final String ssid = wifiInfo.getSSID().replace("\"", "");
            final String bssid = wifiInfo.getBSSID();
            PublicVerifyStateModel.notifyConnectState(activity, new StateCallback() {
                @Override
                public void onStateMismatch(PublicVerifyStateModel model) {
                    verifyConnectNormal(0, model, ssid, bssid, isReVerify);
                }

                @Override
                public void onConnectComplete(PublicVerifyStateModel model) {
                    Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublicNormal setUIConnectComplete ");
                    wifiListView.changeStateConnectComplete(WifiListPresenterImpl.this.wifiInfo);
                    wifiListView.setConnectedInternet(true);
                }

                @Override
                public void onNeedVerify(PublicVerifyStateModel model) {
                    verifyConnectNormal(model.getState(), model, ssid, bssid, isReVerify);
                }

                @Override
                public void onNoInternet(PublicVerifyStateModel model) {
                    verifyConnectNormal(model.getState(), model, ssid, bssid, isReVerify);
                }
            }, ssid, bssid);
        }
    }

    /**
     * Only state 1 marks the internet as reachable. The NORMAL type later makes
     * changeInternetStatus show the plain complete panel.
     */
    private void verifyConnectNormal(int state, PublicVerifyStateModel model, String ssid, String bssid, boolean isReVerify) {
        Logger.info("WifiListFragmentPresenterImpl", "verifyConnectNormal mIsVerifing = "+verifying);
        wifiListView.setConnectedInternet(state == 1);
        handleVerifyResult(state, ssid, ConnectType.NORMAL, isReVerify);
    }

    //更新手机登录页面
    private void updateLoginPhone(final String currentBssid) {
        if (!currentBssid.equals(AppPreferences.getLastAutoOpenVerifyBssid(context))) {
            AppPreferences.setLastAutoOpenVerifyBssid(context, currentBssid);
            CommUtil.openWifiVerifyPage(context);
        }
    }

    /**
     * Same once-per-BSSID rule as updateLoginPhone, but it opens the H5 page instead. Both methods
     * share the same stored BSSID.
     */
    private void updateLoginPhoneAndWifiPage(final String currentBssid) {
        if (!currentBssid.equals(AppPreferences.getLastAutoOpenVerifyBssid(context))) {
            AppPreferences.setLastAutoOpenVerifyBssid(context, currentBssid);
            openH5Page();
        }
    }

    private void openH5Page() {
        H5Activity_.createIntentBuilder(context).start();
    }

    /**
     * VIP SSIDs take the VIP path, which runs its own connectivity check. All other open networks
     * use the stored state only.
     */
    private void changeStateConnectPublic(WifiInfo wifiInfo, boolean isReVerify) {
        String ssid = wifiInfo.getSSID().replace("\"", "");
        String bssid = wifiInfo.getBSSID();
        Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublic ssid = "+ssid);
        if (CommUtil.isVipSsid(activity, ssid)) {
            changeStateConnectPublicVip(ssid, bssid, isReVerify);
        } else {
            changeStateConnectPublicNormal(ssid, bssid, isReVerify);
        }

    }

    /**
     * Same mapping as verifyPublicWifiStatus but tagged PUBLIC, so a later service reply shows the
     * public complete panel.
     */
    private void changeStateConnectPublicNormal(final String ssid, final String bssid, final boolean isReVerify) {
        Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublicNormal ");
        PublicVerifyStateModel.notifyConnectState(activity, new StateCallback() {
            @Override
            public void onStateMismatch(PublicVerifyStateModel model) {
                Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublicNormal unChecked");
                verifyConnectPublic(0, model, ssid, bssid, isReVerify);
            }

            @Override
            public void onConnectComplete(PublicVerifyStateModel model) {
                Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublicNormal setUIConnectComplete ");
                wifiListView.changeStateConnectPublicComplete(wifiInfo);
                wifiListView.setConnectedInternet(true);
            }

            @Override
            public void onNeedVerify(PublicVerifyStateModel model) {
                Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublicNormal needVerify");
                verifyConnectPublic(model.getState(), model, ssid, bssid, isReVerify);
            }

            @Override
            public void onNoInternet(PublicVerifyStateModel model) {
                verifyConnectPublic(model.getState(), model, ssid, bssid, isReVerify);
            }
        }, ssid, bssid);
    }

    /**
     * The state comes from the stored record, or is 0 on a mismatch. The PUBLIC tag decides which
     * complete panel handleVerifyResult draws.
     */
    private void verifyConnectPublic(int state, PublicVerifyStateModel model, String ssid, String bssid, boolean isReVerify) {
        Logger.info("WifiListFragmentPresenterImpl", "verifyConnectNormal mIsVerifing = "+verifying);
        wifiListView.setConnectedInternet(state == 1);
        handleVerifyResult(state, ssid, ConnectType.PUBLIC, isReVerify);
    }

    /**
     * Tagged MATCHED, so a -1 state draws the matched unverified panel with the verifier's attempt
     * count.
     */
    private void verifyConnectPublicMatched(int state, PublicVerifyStateModel model, String ssid, String bssid, boolean isReVerify) {
        Logger.info("WifiListFragmentPresenterImpl", "verifyConnectPublicMatched mIsVerifing = "+verifying);
        wifiListView.setConnectedInternet(state == 1);
        handleVerifyResult(state, ssid, ConnectType.MATCHED, isReVerify);
    }

    /**
     * A stored complete state restarts the VIP usage loop right away. Every other state goes to
     * verifyConnectVip for a live check.
     */
    private void changeStateConnectPublicVip(final String ssid, final String bssid, final boolean isReVerify) {
        PublicVerifyStateModel.notifyConnectState(activity, new StateCallback() {
            @Override
            public void onStateMismatch(PublicVerifyStateModel model) {
                verifyConnectVip(0, model, ssid, bssid, isReVerify);
            }

            @Override
            public void onConnectComplete(PublicVerifyStateModel model) {
                Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublicVIP setUIConnectComplete ");
                wifiListView.changeStateConnectPublicVipComplete(ssid);
                wifiListView.setConnectedInternet(true);
                scheduleVipUsageRefresh();
            }

            @Override
            public void onNeedVerify(PublicVerifyStateModel model) {
                verifyConnectVip(model.getState(), model, ssid, bssid, isReVerify);
            }

            @Override
            public void onNoInternet(PublicVerifyStateModel model) {
                verifyConnectVip(model.getState(), model, ssid, bssid, isReVerify);
            }
        }, ssid, bssid);
    }

    /**
     * A null model becomes a new record. The record is saved with the current time, and only a
     * state of 1 posts RetryCountEvent(1) on the bus.
     */
    private void saveConnectRecord(PublicVerifyStateModel vm, String ssid, String bssid, int state) {
        if (vm == null) {
            vm = new PublicVerifyStateModel();
        }
        vm.setBssid(bssid);
        vm.setSsid(ssid);
        vm.setTime(System.currentTimeMillis());
        vm.setState(state);
        AppPreferences.savePublicVerifyInfo(activity, vm);
        if(vm.getState()== 1){//连接完成了
            BusProvider.getBus().post(new RetryCountEvent(1));
        }
    }

    private boolean verifying;
    /**
     * A second call while a check is running is dropped without any panel update. onBeforeStart
     * first shows the interim panel for the caller's state; the check's result then sets the final
     * panel and saves a record.
     */
    private void verifyConnectVip(final int state, final PublicVerifyStateModel model, final String ssid, final String bssid, final boolean isReVerify) {
        Logger.info("WifiListFragmentPresenterImpl", "verifyConnectVIP mIsVerifing = "+verifying);
        // The verifying flag prevents overlapping ConnectVerifier checks. It is reset in
        // onConnected, onNeedVerify, onVerifyFailed, onVerifySucceeded and initDependencies; a new exit
        // path that skips the reset blocks later VIP checks.
        if (!verifying) {
            verifying = true;
            ConnectVerifier.getInstance().check(context, new ConnectVerifier.NetworkCheckCallback() {
                @Override
                public void onConnected() {
                    Logger.info("WifiListFragmentPresenterImpl", "verifyConnectVIP isConnect ");
                    verifying = false;
                    wifiListView.setConnectedInternet(true);
                    wifiListView.changeStateConnectPublicVipComplete(ssid);
                    scheduleVipUsageRefresh();
                    saveConnectRecord(model, ssid, bssid, 1);
                }

                @Override
                public void onNeedVerify() {
                    Logger.info("WifiListFragmentPresenterImpl", "verifyConnectVIP needVerify ");
                    verifying = false;
                    wifiListView.setConnectedInternet(false);
                    wifiListView.changeStateConnectPublicUnVerify(ssid, ConnectType.VIP);
                    saveConnectRecord(model, ssid, bssid, -1);
                    // Need-verify on a VIP network saves state -1 and opens the H5 page once per
                    // BSSID.
                    updateLoginPhoneAndWifiPage(bssid);
                }

                @Override
                public void onBeforeStart() {
                    wifiListView.setConnectedInternet(false);
                    Logger.info("WifiListFragmentPresenterImpl", "verifyConnectVIP beforeStart vWifiInfoWindows.getCurrentState() = "+wifiInfoWindows.getCurrentState());
                    handleVerifyResult(state, ssid, ConnectType.VIP, isReVerify);
                }
            });
        }
    }

    /**
     * Remembers the last verify path. changeInternetStatus reads it when a service reply comes in,
     * so it must be set before the service can answer.
     */
    private ConnectType connectType;
    /**
     * Maps a stored state to the panel. 0, -1 and -2 show a checking or unverified panel and may
     * ask the service to check again, 1 shows the complete panel for the type, and any other value
     * only expands the menu. The stored type governs later service replies.
     */
    private void handleVerifyResult(int state, String ssid, ConnectType type, boolean isReVerify) {
        connectType = type;
        Logger.info("WifiListFragmentPresenterImpl", "changeStateConnectPublicCheckingBefore vWifiInfoWindows.getCurrentState() = "+wifiInfoWindows.getCurrentState()+" state = "+state);
        if (state == 0) { //表示正在验证状态
            // State 0 skips redrawing when already checking; -1 and -2 redraw every time.
            if (wifiInfoWindows.getCurrentState() != ConnectionState.ConnectPublicChecking) {
                wifiListView.changeStateConnectPublicChecking(ssid, type);
            }
            notifyVerifyAgain(isReVerify);
        } else if (state == -1) {
            if (type == ConnectType.MATCHED) {
                wifiListView.changeStateConnectPublicUnVerifyMatched(ssid, wifiVerifier.getAttemptCount());
            } else {
                wifiListView.changeStateConnectPublicChecking(ssid, type);
            }
            notifyVerifyAgain(isReVerify);
        } else if (state == 1) {
            if (type == ConnectType.VIP) {
                if (wifiInfoWindows.getCurrentState() != ConnectionState.ConnectPublicVIP) {
                    wifiListView.changeStateConnectPublicVipComplete(ssid);
                }
            } else if (type == ConnectType.PUBLIC || type == ConnectType.MATCHED) {
                if (wifiInfoWindows.getCurrentState() != ConnectionState.ConnectComplete) {
                    wifiListView.changeStateConnectPublicComplete(wifiInfo);
                }
            } else {
                if (wifiInfoWindows.getCurrentState() != ConnectionState.ConnectComplete) {
                    wifiListView.changeStateConnectComplete(wifiInfo);
                }
            }
        } else if (state == -2) {
            wifiListView.setConnectedInternet(false);
            wifiListView.changeStateConnectPublicChecking(ssid, type);
            notifyVerifyAgain(isReVerify);
        }
        wifiListView.expandConnectedMenu();
    }

    /**
     * Only re-verify requests reach the service. Before binding completes, the request is parked
     * in needVerifyAgain and sent from ServiceHandler case 0.
     */
    private void notifyVerifyAgain(boolean isReVerify) {
        if (isReVerify) {
            if (serviceMessenger == null) {
                needVerifyAgain = true;
            } else {
                sendServiceMessage(2);
            }
        }
    }

    /**
     * On a mismatch, automatic verification starts only when the SSID is auto-verifiable, the
     * accessibility service is enabled and a phone number is stored. Otherwise the network is
     * treated as pending with state 0 on the matched path.
     */
    private void changeStateConnectMatched(WifiInfo wifiInfo, boolean isReVerify) {
        String ssid = wifiInfo.getSSID().replace("\"", "");
        String bssid = wifiInfo.getBSSID();
        PublicVerifyStateModel.notifyConnectState(activity, new StateCallback() {
            @Override
            public void onStateMismatch(PublicVerifyStateModel vm) {
                Logger.debug("WifiListFragmentPresenterImpl", "mWifiInfo:" + WifiListPresenterImpl.this.wifiInfo + ",AccessibilityService is exist:" + accessibilityHelper.isServiceEnabled() + ", mobile number set:" + !TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context)));
                if (CommUtil.canAutoVerify(context, ssid) && accessibilityHelper.isServiceEnabled() && !TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context))) {
                    connectType = ConnectType.MATCHED;
                    wifiListView.setConnectedInternet(false);
                    wifiListView.changeStateConnectPublicUnVerifyMatched(ssid, wifiVerifier.getAttemptCount());
                    // Uses the cached wifiInfo field, not the parameter passed to this method, for
                    // the verifier's SSID and BSSID.
                    wifiVerifier.startVerify(true, WifiListPresenterImpl.this.wifiInfo.getSSID(), WifiListPresenterImpl.this.wifiInfo.getBSSID(), selectedScanResult);
                } else {
                    verifyConnectPublicMatched(0, vm, ssid, bssid, isReVerify);
                }
            }

            @Override
            public void onConnectComplete(PublicVerifyStateModel model) {
                wifiListView.setConnectedInternet(true);
                wifiListView.changeStateConnectPublicComplete(WifiListPresenterImpl.this.wifiInfo);
            }

            @Override
            public void onNeedVerify(PublicVerifyStateModel model) {
                verifyConnectPublicMatched(model.getState(), model, ssid, bssid, isReVerify);
            }

            @Override
            public void onNoInternet(PublicVerifyStateModel model) {
                verifyConnectPublicMatched(model.getState(), model, ssid, bssid, isReVerify);
            }
        }, ssid, bssid);
    }

    @Override
    public void onForegroundAppChanged(StringEvent event) {
        // event.text is compared as a package name. Events for this app or with empty text are
        // ignored.
        if (!TextUtils.isEmpty(event.text) && !event.text.equals(context.getPackageName())) {
            if (CommUtil.hasBrowserPackage(context, event.text)) {
                if (wifiVerifier.isViewShown()) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // When a browser comes to the front during verification, this task is moved
                    // back to the front and the browser's background processes are killed; the
                    // latter needs the KILL_BACKGROUND_PROCESSES permission.
                    am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                    am.killBackgroundProcesses(event.text);
                }
            } else {
                wifiVerifier.dismissVerifyView();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handledBackPress = false;
        if (wifiVerifier.isViewShown()) {
            wifiVerifier.toggleCancelDialog();
            handledBackPress = true;
        }
        return handledBackPress;
    }

    @Override
    public void onWifiDisabled(WifiDisabledEvent event) {
        clearWifiList();
        wifiListView.hideGiftIcon();
        wifiListView.setWifiSwitchChecked(false);
    }

    @Override
    public void onWifiEnabled(WifiEnabledEvent event) {
        updateWifiView();
        wifiListView.setWifiSwitchChecked(true);
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Past the first item the find-free layout shows; at the top it hides.
        if (firstVisibleItem >= 1) {
            wifiListView.showFindFreeLayout(checkOnlinePwdState, availableCount);
        } else {
            wifiListView.hideFindFreeLayout(checkOnlinePwdState, availableCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        Logger.info("WifiListFragmentPresenterImpl", "onActivityResult requestCode = "+requestCode+" resultCode = "+resultCode);
        switch (requestCode) {
            case 3:
                Logger.info("WifiListFragmentPresenterImpl", "result code = "+resultCode+"  compaire=-1");
                if (resultCode == Activity.RESULT_OK) {
                    WifiInfoModel wifiInfoModel = returnIntent.getParcelableExtra("wifi_info_model");
                    if(wifiInfoModel!=null){
                        openWifiConnect(wifiInfoModel);
                    }else {
                        if(wifiManagerHelper.isWifiConnected()) {
                            // The cached wifiInfo is read here without a validity check.
                            wifiVerifier.startVerify(false, wifiInfo.getSSID(), wifiInfo.getBSSID(), selectedScanResult);
                        }
                    }
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    updateWifiList(false);
                    // A missing CONNECT_TYPE defaults to 4, which skips the follow-up. Worked
                    // case: available networks A and B, and A comes back with a non-zero result,
                    // so connectingSsids becomes [A] and the snackbar suggests B.
                    int type = returnIntent.getIntExtra("CONNECT_TYPE", 4);
                    if (type != 4) {
                        String ssid = returnIntent.getStringExtra("CONNECT_SSID");
                        int result = returnIntent.getIntExtra("CONNECT_RESULT", 0);
                        if (result != 0) {
                            connectingSsids.add(ssid);
                            WifiInfoModel wifiInfoModel = null;
                            synchronized (availableWifiList) {
                                for (WifiInfoModel wimd : availableWifiList) {
                                    String currentSsid = wimd.getScanResult().SSID.trim().replaceAll("\"", "").trim();
                                    if (!connectingSsids.contains(currentSsid)) {
                                        wifiInfoModel = wimd;
                                        break;
                                    }
                                }
                                // The snackbar is shown even when every available SSID is already
                                // in connectingSsids, in which case it receives null.
                                wifiListView.showSnackBarAction(wifiInfoModel);
                            }
                        } else {
                            connectingSsids.remove(ssid);
                        }
                    }
                }
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    openMap(null, 4);
                }
                break;
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    scanPaused = false;
                    wifiListView.switchToContactUs();
                }
                break;
        }
    }

    @Override
    public void selectAvailableWifi(AvailableWifiOtto event, ConnectionState state) {
        Logger.info("WifiListFragmentPresenterImpl", "receiveAvailableWifi state = "+state);
        if(  state == ConnectionState.UnConnectNormal
                || state == ConnectionState.UnConnectFoundVip
                || state == ConnectionState.UnConnectFoundAvailableWifi){
            selectedWifi = event.getWifiModel();
            if(selectedWifi!=null) {
                Logger.info("WifiListFragmentPresenterImpl", " mAvailableStableWifiSSID  = " + selectedWifi.getScanResult().SSID.replace("\"", ""));
            }else{
                Logger.info("WifiListFragmentPresenterImpl", " mAvailableStableWifiInfoModel out of range ");
            }
        }
    }

    @Override
    public void connectAvailableWifi(AvailableWifiOtto event, ConnectionState state, int fromType) {
        if (event != null &&  event.getWifiModel() != null && (
                state == null || state == ConnectionState.UNKONWN
                        || state == ConnectionState.UnConnectSearch
                        || state == ConnectionState.UnConnectNormal
                        || state == ConnectionState.UnConnectFoundVip
                        || state == ConnectionState.UnConnectFoundAvailableWifi)) {
            selectedWifi = event.getWifiModel();
            connectSelectedWifi(fromType);
        }
    }

    @Override
    public void onScanResults(ScanResultsEvent event) {
        // The timestamp is updated even for a null event.
        lastScanTime = System.currentTimeMillis();
        if (event != null) {
            updateScanResults(event.getScanResults());
        }
    }

    @Override
    public void onScanResultList(ScanResultListEvent event) {
        // An empty list pauses scanning and leaves the current list untouched, instead of clearing
        // it.
        boolean isEmpty = event.getScanResults().isEmpty();
        Logger.info("WifiListFragmentPresenterImpl", "responseWifiScanResult is_empty = "+isEmpty);
        if (isEmpty) {
            wifiApi.pauseScan();
        } else {
            updateWifiInfo(event.getScanResults());
        }
    }

    /*
    * 认证失败
    * */
    @Override
    public void onVerifyFailed() {
        Logger.debug("WifiListFragmentPresenterImpl", "auto verify falied");
        verifying = false;
        wifiVerifier.getAttemptCount();

        if (CommUtil.isValidSsid(wifiInfo)) {
            Logger.debug("WifiListFragmentPresenterImpl", "change wifi state to need verify");
            saveConnectRecord(null, wifiInfo.getSSID().replaceAll("\"", ""), wifiInfo.getBSSID(), -1);
        }
    }
    /*
    * 认证成功
    * */
    @Override
    public void onVerifySucceeded() {
        wifiListView.setConnectedInternet(true);
        verifying = false;
        wifiListView.changeStateConnectPublicComplete(wifiInfo);
        if (CommUtil.isValidSsid(wifiInfo)) {
            saveConnectRecord(null, wifiInfo.getSSID().replaceAll("\"", ""), wifiInfo.getBSSID(), 1);
        }
    }

    //处理广告的对象
    private TalbenixNatived giftAd;
    //次handler用于本地的service中的信息交流处理
    class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msg_ = msg.what;
            Object obj = msg.obj;
            if ((obj != null)) {
                wifiInfo = (WifiInfo) obj;
            }
            Logger.info("ServiceHandler", "msg_ = " + msg_);
            switch (msg_) {
                case 0:
                    Logger.info("ServiceHandler", "Service message receive msg from service init success isNeedVerifyAgain = "+needVerifyAgain);
                    if (needVerifyAgain) {
                        needVerifyAgain = false;
                        sendServiceMessage(2);
                    }
                    break;
                case 1:
                    Logger.info("ServiceHandler", "Service message receive msg from service check_internet_start ");
                    break;
                case 2:
                case 3:
                case 4:
                    changeInternetStatus(wifiInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set by handleVerifyResult and the matched auto-verify path. It picks which panel a completed
     * check shows, and it decides whether a need-verify reply shows the matched panel.
     */
    public enum ConnectType {
        VIP,
        PUBLIC,
        NORMAL,
        MATCHED
    }
}
