/*
 * Drives the settings screen. initHelper runs initFields first, because the context, activity,
 * singletons and progress dialog it stores are used by every later step; it then restores the
 * notification switch and star rating from AppPreferences and only then attaches listeners. Each
 * click handler logs an analytics event, sometimes queues a LogUploader code, and opens a screen.
 * rlUpdate fetches server constants, stores the SSID list and OK version, and may offer an
 * upgrade. onResume re-evaluates the region-dependent auto-Wi-Fi row every time the screen
 * returns.
 */
package com.lanrolin.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrolin.R;
import com.lanrolin.activities.AboutActivity_;
import com.lanrolin.activities.AvailableShowSettingActivity_;
import com.lanrolin.activities.FeedBackActivity_;
import com.lanrolin.activities.MainActivity;
import com.lanrolin.activities.ShareFriendActivity_;
import com.lanrolin.activities.SpeedBallShowSettingActivity_;
import com.lanrolin.activities.ToolBoxActivity_;
import com.lanrolin.activities.UsageAccessSettingActivity;
import com.lanrolin.activities.freewifiplan.FWPlanMainActivity_;
import com.lanrolin.activities.userservice.UserServiceActivity_;
import com.lanrolin.fragment.BusFragment;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.model.api.ConstantsModel;
import com.lanrolin.utils.AccessibilityHelper;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.AppUpgradeUtil;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NotificationHelper;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.http.ReinforcedHttpClient;
import com.lanrolin.views.RateUsView;
import com.kyleduo.switchbutton.SwitchButton;
import com.lanrolin.views.material.dialog.ProgressDialog;

import java.util.List;

/**
 * Settings screen. Fields without a modifier are assigned by
 * SettingFragment_.onViewChanged, which then calls initHelper; nothing here works before
 * that call.
 */
public class SettingFragment extends BusFragment {

    /**
     * Star rating control; the chosen index is persisted through AppPreferences, where -1 means
     * nothing was saved.
     */
    RateUsView rateUsView;

    /**
     * Intro image that refreshAutoWifiVisibility shows while setup is incomplete.
     */
    ImageView ivAutoWifiIntro;

    /**
     * Mirrors the notification flag in AppPreferences; toggling it goes through
     * setNotificationEnabled.
     */
    SwitchButton swtNotification;
    /**
     * This divider is always shown and hidden together with llAutoWifi.
     */
    View vSplitLineAuto;
    LinearLayout llAutoWifi;

    private final int mode = 1;


    /**
     * Used only by promptUpgrade, to offer upgrades only while Wi-Fi is connected.
     */
    private WifiManagerHelper autoConnectManager;
    ProgressDialog progressDialog;
    private ReinforcedHttpClient apiClient;
    /**
     * Captured once in initFields; the async callbacks and the handler use these stored
     * references.
     */
    private Context context;
    private Activity activity;

    void initHelper() {
        initAllViews();
    }

    /**
     * Listeners are attached last, so restoring the saved state is never treated as a user toggle
     * or star tap.
     */
    private void initAllViews() {
        initFields();
        restoreSwitchState();
        restoreRateUs();
        setListeners();
    }

    private void restoreRateUs() {
        int index = AppPreferences.getRateUsPosition(context);
        // With -1 stored, setRating is skipped and the view keeps its own default.
        if (index != -1) {
            rateUsView.setRating(index);
        }
    }

    /**
     * Persists the flag before acting, then shows or cancels the fixed notification. Both direct
     * switch toggles and rlNotificationSwitch end up here through the switch listener.
     */
    void setNotificationEnabled(boolean on) {
        AppPreferences.setNotificationOn(context, on);
        if (on) {
            FlurryTracker.logEvent("desk_notification_guding");
            NotificationHelper.getInstance(context).showSettleNotification();
        } else {
            NotificationHelper.getInstance(context).cancelSettleNotification();
        }
    }

    void openHelpCenter() {
        FlurryTracker.logEvent("setting_click_contact");
        UserServiceActivity_
                .createBuilder(context)
                .start();

    }

    void showAutoWifi() {
        vSplitLineAuto.setVisibility(View.VISIBLE);
        llAutoWifi.setVisibility(View.VISIBLE);
    }

    void hideAutoWifi() {
        vSplitLineAuto.setVisibility(View.GONE);
        llAutoWifi.setVisibility(View.GONE);
    }

    void rlSpeedBall() {
        Intent intent = new Intent(activity, SpeedBallShowSettingActivity_.class);
        activity.startActivity(intent);
    }

    void rlAvailableShow() {
        Intent intent = new Intent(activity, AvailableShowSettingActivity_.class);
        activity.startActivity(intent);
    }

    /**
     * Hides the free-wifi tip for good and opens the plan screen. It is started from the activity,
     * so its result (request code 2) reaches MainActivity, whose presenter connects to the chosen
     * network on the Wi-Fi list page.
     */
    void llAutoWifi() {
        FlurryTracker.logEvent("setting_click_pic");
        // 点击次数
        LogUploader.events.add("D11");
        AppPreferences.setShowFreeWifiProgramTip(activity, false);

        Intent intent = new Intent(activity, FWPlanMainActivity_.class);
        intent.putExtra("position", "sb_page");
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    WifiInfoModel wifiInfoModel = data.getParcelableExtra("WIFI_MODEL");
                    if (wifiInfoModel != null) {
                    }
                }
                break;
        }
    }

    void rlInvite() {
        FlurryTracker.logEvent("setting_click_share");
        LogUploader.events.add("D9");
        ShareFriendActivity_.
                createBuilder(context)
                .start();
    }

    void llToolBox() {
        FlurryTracker.logEvent("setting_click_toolbox");
        ToolBoxActivity_
                .intent(this)
                .start();
    }

    private void setListeners() {
        this.swtNotification
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 final boolean isChecked) {
                        Logger.debug("SettingActivity", "switchNotification is_check = "
                                + isChecked);
                        FlurryTracker.logEventWithType("setting_click_notification", isChecked ? "on" : "off");
                        setNotificationEnabled(isChecked);
                    }
                });
        rateUsView.setOnStarClickListener(new RateUsView.OnStarClickListener() {
            @Override
            public void onStarClick(int index) {
                // Taps rejected by FastClickUtil are dropped entirely: nothing is logged, saved or
                // opened.
                if (!FastClickUtil.isFastClick(index)) {
                    FlurryTracker.logEvent("setting_rateus_page_click_star");
                    // The rating is saved before branching. Tapping star 3 opens feedback marked
                    // as coming from rate-us; star 4 or 5 opens this app's own package in the
                    // market.
                    AppPreferences.setRateUsPosition(context, index);
                    if (index <= 3) {
                        /*意见反馈弹板*/
                        FeedBackActivity_.
                                createBuilder(context)
                                .fromRateUs(true)
                                .source("sb_rateus_page_click_star")
                                .start();
                    } else {
                        CommUtil.openAppInMarket(context,
                                context.getPackageName());
                    }
                }
            }
        });
    }

    /**
     * Signed GET with no parameters. onStart shows the progress dialog, and each terminal callback
     * (no network, success, failure) hides it again.
     */
    void rlUpdate() {
        FlurryTracker.logEvent("setting_click_update");
        String url = "/api/wifi/constants";
        apiClient.getWithSign(url, null, new ReinforcedHttpClient.ResponseCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showUpdateProgress();
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                hideUpdateProgress();
                ToastUtil.showToast(context, R.string.error_no_network);
            }

            @Override
            public String onSuccess(String json_string) {
                hideUpdateProgress();
                // The parent's onSuccess transforms the raw body; the returned string, not the raw
                // one, is parsed. Both are logged for comparison.
                String final_json_string = super.onSuccess(json_string);
                Logger.debug("SettingActivity", " json_string = " + json_string
                        + "\n final json_string = " + final_json_string);

                ConstantsModel cons_model = CommUtil
                        .fromJson(final_json_string, ConstantsModel.class);
                // Runs in this order: stored SSIDs are refreshed, an upgrade may be offered, and
                // then the OK version is recorded.
                saveSsidList(cons_model);
                promptUpgrade(cons_model);
                saveVersion(cons_model);
                return "";
            }

            private void saveSsidList(ConstantsModel cons_model) {
                List<String> list = cons_model.getSsidList();
                // Joins the list with commas, so ["a","b","c"] is stored as "a,b,c". An empty list
                // stores an empty string; a null list leaves the stored value untouched.
                StringBuffer sb = new StringBuffer();
                if (list != null) {
                    int count = list.size();
                    for (int i = 0; i < count; i++) {
                        if (i != 0)
                            sb.append(",");
                        sb.append(list.get(i));
                    }
                    AppPreferences.setVipSsids(context, sb.toString());
                }
            }

            private void saveVersion(ConstantsModel cons_model) {
                // check ok_version
                final int current_version = AppPreferences
                        .getOkVersion(context);
                final int new_version = cons_model.getOkv();
                Logger.debug("SettingActivity", "new_version = " + new_version
                        + " current_version = " + current_version);
                // Only a strictly newer version counts. For example, stored 3 and server 4 stores
                // 4 and resets the OK flag, while server 3 or lower changes nothing.
                if (new_version > current_version) {
                    AppPreferences.setOkVersion(context, (new_version));
                    AppPreferences.setOkFlag(context, "");
                }

                Logger.debug("SettingActivity",
                        "OK = " + AppPreferences.getOkFlag(context));
            }

            private void promptUpgrade(ConstantsModel cons_model) {
                // The cast requires the host to be MainActivity. The upgrade check is skipped if
                // another dialog is up, the activity is finishing, or Wi-Fi is not connected.
                if (activity != null
                        && !((MainActivity) activity).isDialogShowing()
                        && !activity.isFinishing()
                        && autoConnectManager.isWifiConnected()) {
                    AppUpgradeUtil.checkUpgrade(false, context, cons_model);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                hideUpdateProgress();
                Logger.debug("SettingActivity",
                        "updateAPPConstants  failure  statusCode = "
                                + statusCode);
            }
        });
    }

    private void showUpdateProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }

    }

    private void hideUpdateProgress() {
        // The isShowing check limits dismiss to a visible dialog, since several callbacks call
        // this.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    void rlAbout() {
        FlurryTracker.logEvent("setting_click_about");
        LogUploader.events.add("D6");
        AboutActivity_
                .builderFor(this)
                .startActivity();
    }

    /**
     * Sets the state without firing the listener, so restoring does not re-run
     * setNotificationEnabled or log a click event.
     */
    private void restoreSwitchState() {
        swtNotification
                .setCheckedImmediatelyNoEvent(AppPreferences.isNotificationOn(context));
    }

    private void initFields() {
        activity = getActivity();
        context = getContext();
        autoConnectManager = WifiManagerHelper.getInstance(context);
        apiClient = ReinforcedHttpClient.getInstance(context);
        // The dialog's text is the version-check string, because its only user is rlUpdate.
        progressDialog = new ProgressDialog(context, getString(R.string.upgrade_version_checking));
    }

    void rlNotificationSwitch() {
        // Flips the current state. setChecked fires the listener, which persists the new value and
        // updates the notification.
        boolean isCheck = !this.swtNotification.isChecked();
        Logger.debug("SettingActivity", "switchNotification is_check = "
                + isCheck);
        swtNotification.setChecked(isCheck);
    }

    @Override
    public void onResume() {
        super.onResume();
        // D5 is queued each time the screen resumes, not just once.
        LogUploader.events.add("D5");
        // Rechecked on every resume, so changes made on other screens show up when the user
        // returns.
        refreshAutoWifiVisibility();
    }

    private void refreshAutoWifiVisibility() {
        if (CommUtil.isIndiaRegion(context)) {
            showAutoWifi();
            // The intro is hidden only when a phone number is stored and the accessibility service
            // is enabled. For example, with a stored number but the service off, it stays visible.
            if (!(TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(activity))
                    || !new AccessibilityHelper(activity).isServiceEnabled())) {
                ivAutoWifiIntro.setVisibility(View.GONE);
            } else {
                ivAutoWifiIntro.setVisibility(View.VISIBLE);
            }
        } else {
            hideAutoWifi();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so none is handled after destruction, when startActivity would
        // run on a destroyed fragment.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    /**
     * The default constructor binds to the looper of the thread creating the fragment. what == 1
     * opens the usage-access screen in a new task; any other value is ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(context, UsageAccessSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
        }
    };
}
