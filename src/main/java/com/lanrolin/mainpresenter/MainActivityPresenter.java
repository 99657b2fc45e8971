/*
 * Does the work behind MainActivity's lifecycle, key, intent, result and bus callbacks, so the
 * activity mostly forwards calls here while MainView draws. The Wi-Fi list page is looked up each
 * time through the fragment manager by the pager's tag and may be absent; anything meant for it is
 * then dropped. Flags from intents and page callbacks (notification launch, pending one-key
 * connection, hover) are kept here behind getters and setters.
 */
package com.lanrolin.mainpresenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lanrolin.R;
import com.lanrolin.activities.H5Activity_;
import com.lanrolin.activities.MainActivity;
import com.lanrolin.activities.WebViewActivity_;
import com.lanrolin.activities.vpn.VpnActivity_;
import com.lanrolin.activities.vpn.WhiteListActivity_;
import com.lanrolin.interactor.AppInteractor;
import com.lanrolin.interactor.AppInteractorImpl;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.model.api.ConstantsActivityImageModel;
import com.lanrolin.model.api.ConstantsModel;
import com.lanrolin.otto.model.AvailableWifiOtto;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.services.MyVpnService;
import com.lanrolin.settings.SettingFragment_;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.AppUpgradeUtil;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.http.ReinforcedHttpClient;
import com.lanrolin.wifilist.WifiListFragment;
import com.lanrolin.wifilist.WifiListFragment_;

/**
 * Drives MainActivity: builds its two pages, hands the activity's bus events and results to the
 * Wi-Fi list page, answers the extras of the notifications and the floating ball, and shows the
 * hover button, the location bar and the campaign image.
 */
public class MainActivityPresenter {

    private static final String TAG = "MainActivityPresenter";

    /**
     * Page indices: MainPagerAdapter builds the list at 0 and settings at 1, and getCount returns
     * 2.
     */
    public static final int PAGE_WIFI_LIST = 0;
    public static final int PAGE_SETTING = 1;

    /** FWPlanMainActivity, started from the activity by both pages; answers WIFI_MODEL. */
    static final int REQUEST_FREE_WIFI_PLAN = 2;
    /**
     * The VPN consent screen; its result is answered in onActivityResult.
     */
    static final int REQUEST_VPN_PREPARE = 7;
    /** Source of a connection started from the one-key notification (the list page uses 0). */
    static final int CONNECT_SOURCE_NOTIFICATION = 1;

    private final MainActivity activity;
    private final MainView view;
    private final AppInteractor interactor;

    /**
     * Set true by onNewIntent on a notification tap. Nothing in this class clears it except the
     * setter below.
     */
    private boolean openedFromNotification;
    private boolean oneKeyConnectPending;
    /**
     * Driven by the list page's hover callbacks in MainPagerAdapter and read by refreshHover.
     */
    private boolean hoverActive;
    /**
     * Limits the upgrade check to once per presenter, however many times the constants are loaded.
     */
    private boolean upgradeChecked;
    private ConstantsActivityImageModel activityImage;
    private String activityUrl;

    public MainActivityPresenter(MainActivity activity, MainView view) {
        this.activity = activity;
        this.view = view;
        this.interactor = new AppInteractorImpl(activity);
    }

    /** The call order matters: layout, views, pages, then listeners. */
    public void onCreate(Bundle savedInstanceState) {
        view.setMainContentView();
        view.bindViews();
        view.setPagerAdapter(new MainPagerAdapter(activity, activity.getSupportFragmentManager()));
        view.setupListeners();
        interactor.recordAppStart();
        // The launch intent takes the same path as a later one, so a notification that starts the
        // app is handled like one reaching it while running. If the pager has not added the list
        // page yet, the one-key connection is not passed on.
        onNewIntent(activity.getIntent());
    }

    /** MainActivity.onStart. */
    public void onActivityStart() {
        refreshLocationBar();
    }

    /** MainActivity.onResume; also after the user comes back from the location settings. */
    public void onStart() {
        refreshLocationBar();
        FlurryTracker.logTimedEvent("main_page");
    }

    public void onPause() {
        FlurryTracker.endTimedEvent("main_page");
    }

    public void onDestroy() {
        view.dismissAdDialogs();
    }

    /**
     * Back: first closes what the list page shows over itself, then returns to the list page,
     * then closes the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each step returns true, so the event never reaches the activity's default handling;
        // finish is called directly instead.
        WifiListFragment list = getWifiListPage();
        if (list != null && list.onBackPressed()) {
            return true;
        }
        if (view.getCurrentPage() != PAGE_WIFI_LIST) {
            view.selectPage(PAGE_WIFI_LIST);
            return true;
        }
        activity.finish();
        return true;
    }

    /**
     * Extras of the notifications (notify_type, one_key_connect, notify_type_action_link) and of
     * the floating ball and the VPN service (prepare_vpn).
     */
    public void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // -1 means the intent did not come from a notification.
        int notifyType = intent.getIntExtra("notify_type", -1);
        if (notifyType != -1) {
            FlurryTracker.logEventWithType("notification_click", String.valueOf(notifyType));
            // The list page skips its automatic free Wi-Fi search once for a notification tap.
            openedFromNotification = true;
            // Selecting first puts the user on the list page even when that page is not yet there
            // to take the one-key connection.
            view.selectPage(PAGE_WIFI_LIST);
            AvailableWifiOtto otto = intent.getParcelableExtra("one_key_connect");
            WifiListFragment list = getWifiListPage();
            if (otto != null && list != null) {
                // No dialog of the list page gets in the way until the connection starts.
                oneKeyConnectPending = true;
                list.setAvailableWifi(otto, CONNECT_SOURCE_NOTIFICATION);
            }
            String link = intent.getStringExtra("notify_type_action_link");
            if (!TextUtils.isEmpty(link)) {
                // Started after the list page is selected, so leaving the web page lands on the
                // list.
                WebViewActivity_.builder(activity).withLoadUrl(link).start();
            }
        }
        // 0 (the default) and any value not listed do nothing. For example, prepare_vpn = 4
        // switches to the settings page.
        switch (intent.getIntExtra("prepare_vpn", 0)) {
            case 2:
                prepareVpn();
                break;
            case 3:
                view.selectPage(PAGE_WIFI_LIST);
                break;
            case 4:
                view.selectPage(PAGE_SETTING);
                break;
            case 5:
                VpnActivity_.createIntentBuilder(activity).start();
                break;
            case 6:
                activity.startActivity(new Intent(activity, WhiteListActivity_.class));
                break;
        }
    }

    private void prepareVpn() {
        // VpnService.prepare returns null once the user has consented, so the service starts at
        // once. Otherwise the consent screen runs, and onActivityResult starts the service on
        // RESULT_OK.
        Intent consent = VpnService.prepare(activity);
        if (consent != null) {
            activity.startActivityForResult(consent, REQUEST_VPN_PREPARE);
        } else {
            MyVpnService.startService(activity);
        }
    }

    /** Results of what was started from the activity rather than from a page. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a refused VPN consent or a cancelled plan
        // screen leaves everything as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_VPN_PREPARE) {
            MyVpnService.startService(activity);
        } else if (requestCode == REQUEST_FREE_WIFI_PLAN && data != null) {
            WifiInfoModel model = data.getParcelableExtra("WIFI_MODEL");
            WifiListFragment list = getWifiListPage();
            if (model != null && list != null) {
                // Switches to the list page first, so the connection it starts is in view.
                view.selectPage(PAGE_WIFI_LIST);
                list.requestConnect(model);
            }
        }
    }

    // Otto finds @Subscribe methods only on the concrete class it is given, so MainActivity takes
    // these four events and the list page gets them from here.

    public void onWifiConnectionChanged(WifiInfoEvent event) {
        // getWifiListPage is null before the pager adds the page, and the event is then dropped
        // rather than queued.
        WifiListFragment list = getWifiListPage();
        if (list != null) {
            list.onWifiConnectionChanged(event);
        }
    }

    public void onGprsChanged(GprsChangeEvent event) {
        WifiListFragment list = getWifiListPage();
        if (list != null) {
            list.onGprsChanged(event);
        }
    }

    public void onWifiDisabled(WifiDisabledEvent event) {
        WifiListFragment list = getWifiListPage();
        if (list != null) {
            list.onWifiDisabled(event);
        }
    }

    public void onWifiEnabled(WifiEnabledEvent event) {
        WifiListFragment list = getWifiListPage();
        if (list != null) {
            list.onWifiEnabled(event);
        }
    }

    /** The list page reached the internet: the constants' upgrade check and campaign. */
    public void checkUpgradeAndCampaign() {
        // All handling runs inside decodeResponse. The decoded JSON is read once as ConstantsModel
        // for the upgrade and again as Campaign, and the method returns an empty string.
        interactor.loadConstants(new ReinforcedHttpClient.ResponseCallback() {
            @Override
            public String decodeResponse(String json) {
                String plain = super.decodeResponse(json);
                if (!upgradeChecked) {
                    // Once a launch: a forced upgrade shows on every launch, an optional one 5 versions behind.
                    upgradeChecked = true;
                    AppUpgradeUtil.checkUpgrade(true, activity, CommUtil.fromJson(plain, ConstantsModel.class));
                }
                // Unlike the upgrade check, the campaign is re-read on every load. It shows only
                // with a non-empty image URL and while view.isUserFinished() is false, and a later
                // load replaces the stored image and link.
                Campaign campaign = CommUtil.fromJson(plain, Campaign.class);
                if (campaign != null && campaign.activityImage != null
                        && !TextUtils.isEmpty(campaign.activityImage.getUrl()) && !view.isUserFinished()) {
                    activityImage = campaign.activityImage;
                    activityUrl = campaign.activityUrl;
                    view.showActivityImage(activityImage, activityUrl);
                }
                return "";
            }
        });
    }

    /** The list page is not (or not yet) on the internet: the campaign image goes. */
    public void clearActivityImage() {
        // activityUrl is kept, but with the image null canShowBreathe is false until a campaign
        // loads again.
        activityImage = null;
        view.hideActivityImage();
    }

    public boolean canShowBreathe() {
        // Needs both an image and a non-empty link; for example, an image with an empty
        // activityUrl gives false.
        return activityImage != null && !TextUtils.isEmpty(activityUrl);
    }

    /** The campaign notice is shown once; after that the image breathes. */
    public void openActivityUrl() {
        // Whether the notice is still due comes from AppPreferences. The notice is also skipped
        // while the view is not resumed, and the breathing animation runs instead.
        if (AppPreferences.isNeedShowActivityDlg(activity) && view.isViewResumed()) {
            view.showActivityNotice(activityUrl);
        } else {
            view.startBreatheAnimation();
        }
    }

    public void onPageSelected(int position) {
        Logger.log(TAG, "onPageSelected " + position);
        FlurryTracker.logEventWithType("main_tab_click", position == PAGE_SETTING ? "setting" : "wifi");
        // Hides the hover on the settings page and brings it back on the list page if it is still
        // active.
        refreshHover();
    }

    /** The hover button over a VIP Wi-Fi: the portal page. */
    public void onH5Click() {
        FlurryTracker.logEvent("main_click_hover");
        H5Activity_.createIntentBuilder(activity).start();
    }

    public void openLocationSettings(MainActivity mainActivity) {
        mainActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public void setOpenedFromNotification(boolean openedFromNotification) {
        this.openedFromNotification = openedFromNotification;
    }

    public boolean isOpenedFromNotification() {
        return openedFromNotification;
    }

    public void setOneKeyConnectPending(boolean oneKeyConnectPending) {
        this.oneKeyConnectPending = oneKeyConnectPending;
    }

    public boolean isOneKeyConnectPending() {
        return oneKeyConnectPending;
    }

    /** From Android 6 a Wi-Fi scan finds nothing while location is off. */
    boolean isLocationNeeded() {
        // Example: on API 22 this is always false. On API 23 it is true when both the network and
        // GPS providers are off, and either one being on makes it false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return !(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    private void refreshLocationBar() {
        if (isLocationNeeded()) {
            view.showLocationBar();
        } else {
            view.hideLocationBar();
        }
    }

    /** The hover shows while the list page is selected and says so. */
    private void refreshHover() {
        // Example: with hoverActive true but the settings page selected, the hover is hidden; with
        // both conditions true, the image and layout show together.
        if (hoverActive && view.getCurrentPage() == PAGE_WIFI_LIST) {
            view.showHoverImage();
            view.showHoverLayout();
        } else {
            view.hideHoverLayout();
        }
    }

    WifiListFragment getWifiListPage() {
        // Relies on view.getPageTag giving the tag the pager adapter used for the page. The
        // instanceof check also turns a missing fragment into null.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(view.getPageTag(PAGE_WIFI_LIST));
        return page instanceof WifiListFragment ? (WifiListFragment) page : null;
    }

    /** The campaign part of the constants. */
    static class Campaign {
        /**
         * Filled by CommUtil.fromJson from the same constants response as ConstantsModel.
         * checkUpgradeAndCampaign checks the object and activityImage for null before using them.
         */
        ConstantsActivityImageModel activityImage;
        String activityUrl;
    }

    /** The Wi-Fi list page and the settings page. */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        private final Context context;

        MainPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        /**
         * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
         * under the page's tag. A list page restored by the manager therefore does not pass
         * through here and gets no callback from this method.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == PAGE_WIFI_LIST) {
                WifiListFragment list = WifiListFragment_.builder().build();
                // The adapter is an inner class, so these callbacks write the presenter's
                // hoverActive and call its refreshHover directly.
                list.setCallback(new WifiListFragment.Callback2() {
                    @Override
                    public void onHoverH5Update() {
                        // An update re-shows the hover without changing hoverActive.
                        refreshHover();
                    }

                    @Override
                    public void onHoverH5Dismiss() {
                        hoverActive = false;
                        refreshHover();
                    }

                    @Override
                    public void onHoverH5Activated() {
                        hoverActive = true;
                        refreshHover();
                    }
                });
                return list;
            }
            // Every position other than 0 gets the settings page.
            return SettingFragment_.builder().build();
        }

        @Override
        public int getCount() {
            // Must stay in step with the PAGE_ constants.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(position == PAGE_WIFI_LIST ? R.string.main_tab_wifi : R.string.more);
        }
    }
}
