/*
 * Three-step screen: step 1 asks for a phone number, step 2 asks the user to turn on an
 * accessibility service, and step 3 lists nearby open Wi-Fi networks. On each resume, updateStepUi
 * picks the step from the stored number and the service state. In step 3, both updateStepUi and
 * the @Subscribe handlers call refreshWifiList, which turns scan results into a WifiInfoModel list
 * plus a map of repeated SSIDs and passes both to showWifiList. Tapping a network returns its
 * model to the caller and finishes. Timed analytics events start in onResume and showWifiList and
 * end in onPause.
 */
package com.lanrolin.activities.freewifiplan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.adapter.WifiListAdapter;
import com.lanrolin.activities.AccessibilitySettingActivity;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.utils.AccessibilityHelper;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ShareUtils;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.views.NonScrollListView;
import com.lanrolin.views.material.dialog.EditPhoneNumberDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FWPlanMainActivity extends BaseActivity {
    ImageView btnShare;
    TextView tvTitle;
    ImageView btnTitleLeft,ivStartButton;
    LinearLayout llStep;
    TextView tvStepTitle, tvStepDes, tvNationCode, tvVerifyNumber, tvAbout;
    ImageView ivStepOne, ivStepTwo, ivStepImage;
    LinearLayout containterLl;
    NonScrollListView lvInfo;
    LinearLayout llEmptyView;
    RelativeLayout rlStationAddress, rlStationAirport, rlStationMcdonal, rlStationVodafone, rlStationJoispot,
            rlStationMall, rlPictureSource;

    /**
     * Set to this in initHelpers, so it is null until init has run.
     */
    private Context context;
    private final String TAG = FWPlanMainActivity.class.getSimpleName();
    /**
     * Position value for the automain_page timed event; onResume starts that event and onPause
     * ends it, both with this value.
     */
    String pageName = "setting_page";
    /**
     * Maps a scan level in dBm to a map from channel to the number of results seen at that level
     * and channel. It is cleared and refilled on each refresh.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> rssi_channels = new HashMap<>();
    /**
     * The model of the currently connected network, found during one refresh. refreshWifiList
     * resets it to null and later puts it at the head of the list.
     */
    private WifiInfoModel connectedModel = null;
    private WifiManagerHelper wifiManagerHelper;
    private AccessibilityHelper settingHelper;
    /**
     * Built on first use and then reused across calls to showPhoneDialog.
     */
    private EditPhoneNumberDialog phoneDialog;
    private WifiListAdapter wifiListAdapter;

    /**
     * The message openSettingsDelayed sends to open the guide.
     */
    private final int settingMessageCode = 2;

    /**
     * A Handler made without a Looper binds to the thread that creates the activity, so the guide
     * is started from the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case settingMessageCode:
                    Intent intent = new Intent(context, AccessibilitySettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // isStep1Page is read when the message is handled, not when it is sent, so the
                    // latest openSettingsDelayed call decides the position extra.
                    intent.putExtra("position", isStep1Page ? "auto_page_step1" : "auto_page_step2");
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Order matters: initHelpers sets context and settingHelper, which setupViews and the click
     * listeners then use.
     */
    void init() {
            initHelpers();
            setupViews();
            setListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initHelpers() {
        context = this;
        settingHelper = new AccessibilityHelper(context);
        wifiManagerHelper = WifiManagerHelper.getInstance(this);
    }


    private void setupViews() {
        btnShare.setVisibility(View.VISIBLE);
        tvTitle.setText(context.getString(R.string.fwp_title));
        btnShare.setImageResource(R.mipmap.ic_share);
        wifiListAdapter = new WifiListAdapter(this);
        lvInfo.setAdapter(wifiListAdapter);
    }

    void refreshWifiList() {
        // The list is rebuilt only in step 3, meaning a number is stored and the service is on; in
        // any other state this method changes nothing.
        if (!TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context)) && settingHelper.isServiceEnabled()) {
            connectedModel = null;
            Map<String, List<ScanResult>> stringListMap = new HashMap<>();
            List<WifiInfoModel> list = new ArrayList<>();
            Map<String, ScanResult> filter = new HashMap<>();
            wifiManagerHelper.rebuildConfigMap();
            List<ScanResult> resultList = wifiManagerHelper.getScanResults();
            if (resultList == null) {
                // With no scan results, an empty list is shown so the empty view appears.
                showWifiList(list, stringListMap);
            } else {
                // Results are sorted before the loop, so the result that first claims an SSID in
                // filter is the first one in this sorted order.
                CommUtil.sortScanResultsByLevel(resultList);
                WifiInfo wifiInfo = wifiManagerHelper.updateConnectionInfo();
                String currentConnectedSSID = "";
                if (CommUtil.isValidSsid(wifiInfo)) {
                    // WifiInfo reports the SSID wrapped in double quotes. Trimming and removing
                    // the quotes lets it match scan SSIDs cleaned the same way further down.
                    currentConnectedSSID = wifiInfo.getSSID().trim().replace("\"", "");
                }
                rssi_channels.clear();
                // Example for rssi_channels: two results at level -50 on channel 6 leave
                // rssi_channels as {-50: {6: 2}}.
                for (ScanResult result : resultList) {
                    int channel = WifiManagerHelper.getChannelFromFrequency(result.frequency);
                    HashMap<Integer, Integer> channel_cnt = rssi_channels.get(result.level);
                    int cnt = 0;
                    if (channel_cnt == null) {
                        channel_cnt = new HashMap<>();
                    } else if (channel_cnt.get(channel) != null) {
                        cnt = channel_cnt.get(channel);
                    }
                    cnt++;
                    channel_cnt.put(channel, cnt);
                    rssi_channels.put(result.level, channel_cnt);
                    WifiInfoModel infoModel = new WifiInfoModel();
                    infoModel.setScanResult(result);
                    infoModel.setSecure(wifiManagerHelper.isRequirePassword(result.capabilities));
                    infoModel.setRssi(wifiManagerHelper.getSignalLevel(result.level));
                    String filter_ssid = result.SSID.trim().replace("\"", "");
                    Logger.d(TAG, "filter data.SSID = " + result.SSID);
                    // A repeat counts only if an earlier result with this SSID made it into
                    // filter. Repeats of a secure or dropped SSID are tested again on their own in
                    // the else branch.
                    boolean is_exist = filter.containsKey(filter_ssid);
                    Logger.d(TAG, "filter is_exist = " + is_exist);
                    // Repeated and empty SSIDs go to stringListMap as two entries, the one already
                    // in filter and this one; is24GHzBand picks whether the new result goes last
                    // or first. An empty SSID has no entry in filter, so only the new result goes in.
                    if (is_exist || TextUtils.isEmpty(filter_ssid)) {
                        List<ScanResult> tmp = new ArrayList<>();
                        // Each repeat overwrites the map entry, so the stored list holds at most
                        // the filter entry and the latest repeat.
                        if (filter.get(filter_ssid) != null) {
                            tmp.add(filter.get(filter_ssid));
                        }
                        if (CommUtil.is24GHzBand(result.frequency)) {
                            tmp.add(result);
                        } else {
                            // Example: an earlier 2.4 GHz result for an SSID, followed by a 5 GHz
                            // result with the same SSID, gives the list [5 GHz result, 2.4 GHz
                            // result].
                            tmp.add(0, result);
                        }
                        stringListMap.put(filter_ssid, tmp);
                    } else {
                        // Secure networks never enter list. Open ones still have to pass the level
                        // and auto-verify checks below.
                        if (!infoModel.isSecure()) {
                            setSignalLevel(infoModel);
                            // -65 dBm is the cut-off: a level of -70 is skipped, while -65 is
                            // kept.
                            if (result.level < -65) continue;
                            if (!CommUtil.canAutoVerify(context, filter_ssid))
                                continue;
                            infoModel.setNetworkId(7);
                            infoModel.setType(7);
                            // Recording the SSID in filter sends later results with the same SSID
                            // into the repeat branch.
                            addFilteredResult(filter, result, infoModel, currentConnectedSSID, filter_ssid, list);
                        }
                    }
                }
                // The connected network, if found, goes first whatever the sort order put before
                // it.
                if (connectedModel != null) {
                    list.add(0, connectedModel);
                }
                showWifiList(list, stringListMap);
            }
        }
    }

    /**
     * Ranks by level: -60 and above gives 2, -75 to -61 gives 1, and anything lower gives 0. For
     * example, -62 gives rank 1. Because refreshWifiList drops levels below -65, listed networks
     * only ever get rank 2 or 1.
     */
    private void setSignalLevel(WifiInfoModel infoModel) {
        int signal_level = infoModel.getScanResult().level;
        if (signal_level >= -60) {
            infoModel.setRank(2);
        } else if (signal_level >= -75) {
            infoModel.setRank(1);
        } else
            infoModel.setRank(0);
    }

    /**
     * The model becomes connectedModel only when Wi-Fi is connected and the cleaned SSIDs match;
     * otherwise it goes to CommUtil.addValidWifi with list.
     */
    private void addFilteredResult(Map<String, ScanResult> filter, ScanResult result, WifiInfoModel infoModel, String currentConnectedSSID, String filter_ssid, List<WifiInfoModel> list) {
        Logger.i("WifiListFragmentInteractorImpl", " current_connected_ssid :" + currentConnectedSSID + "  filter_ssid: " + filter_ssid);
        filter.put(filter_ssid, result);
        if (wifiManagerHelper.isWifiConnected() && !TextUtils.isEmpty(currentConnectedSSID) && CommUtil.isSameSsid(currentConnectedSSID, filter_ssid)) {
            connectedModel = infoModel;
        } else {
            CommUtil.addValidWifi(list, infoModel);
        }
    }


    /**
     * Set by openSettingsDelayed and read later by the handler.
     */
    private boolean isStep1Page;
    void showWifiList(List<WifiInfoModel> list, Map<String, List<ScanResult>> models) {
        wifiListAdapter.updateData(list, models);
        // The timed event starts on the first showing and whenever the list turns empty or not.
        llEmptyView.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        lvInfo.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        // Example: the first call with 3 networks starts the event with auto_wifi. A later call
        // with 0 networks starts it again with no_auto_wifi. A further call with 0 starts nothing.
        if(!wifiListShown || hasAutoWifi != list.size() > 0) {
            FlurryTracker.logTimedEventWithPosition("auto_page_wifi", list.size() > 0 ? "auto_wifi" : "no_auto_wifi");
        }

        // hasAutoWifi and wifiListShown let onPause end the same timed event with the matching
        // position.
        hasAutoWifi = list.size() > 0;
        wifiListShown=true;
    }


    /**
     * True while the auto_page_step2 timed event runs; onResume sets it only in step 2.
     */
    private boolean isStep2Tracked;

    /**
     * Apart from the back and list-item handlers, each click handler ignores taps that
     * FastClickUtil.isFastClick flags for the same view id.
     */
    private void setListeners() {
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtil.isFastClick(view.getId())) {
                    shareApp();
                }
            }
        });
        tvNationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtil.isFastClick(view.getId())) {
                    // true marks a change of number: after input the step UI is redrawn instead of
                    // opening settings.
                    showPhoneDialog(true);
                }
            }
        });
        rlStationAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtil.isFastClick(view.getId())) {
                    if (!TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context)) && settingHelper.isServiceEnabled()) {
                        FlurryTracker.logEvent("auto_page_wifi_click_pic");
                    } else {
                        FlurryTracker.logEvent("automain_click_pic");
                    }
                    // Opens AddressActivity_, the subclass that finds the views and calls init.
                    AddressActivity_.intent(FWPlanMainActivity.this).start();
                }
            }
        });
        rlStationAirport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtil.isFastClick(view.getId())) {
                    showTipPopup(view, R.string.fwp_main_station_card_airport);
                }
            }
        });
        rlStationVodafone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtil.isFastClick(view.getId())) {
                    showTipPopup(view, R.string.fwp_main_station_card_vodafone);
                }
            }
        });
        rlStationJoispot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtil.isFastClick(view.getId())) {
                    showTipPopup(view, R.string.fwp_main_station_card_joispot);
                }
            }
        });
        rlStationMcdonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtil.isFastClick(view.getId())) {
                    showTipPopup(view, R.string.fwp_main_station_card_mcdonal);
                }
            }
        });
        rlStationMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtil.isFastClick(view.getId())) {
                    showTipPopup(view, R.string.fwp_main_station_card_mall);
                }
            }
        });
        rlPictureSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtil.isFastClick(view.getId())) {
                    if (!TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context)) && settingHelper.isServiceEnabled()) {
                        FlurryTracker.logEvent("auto_page_wifi_click_pic");
                    } else {
                        FlurryTracker.logEvent("automain_click_pic");
                    }
                }
            }
        });
        tvVerifyNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FastClickUtil.isFastClick(view.getId())) {
                    // Without a stored number the button asks for one. Once a number exists, it
                    // opens system settings and then the step 2 guide.
                    if (TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context))) {
                        showPhoneDialog(false);

                    }else {
                        settingHelper.openSettings();
                        openSettingsDelayed(false);
                    }
                }
            }
        });
        lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FlurryTracker.logEvent("auto_page_wifi_click_connect");
                wifiManagerHelper.scanWifi();
                WifiInfoModel infoModel = wifiListAdapter.getWifiInfo(position);
                Intent intent = new Intent();
                // The chosen model goes back to the caller as the WIFI_MODEL extra with RESULT_OK.
                intent.putExtra("WIFI_MODEL", infoModel);
                setResult(RESULT_OK, intent);
                finish();
                // Called right after finish so that closing plays alpha_out with no enter
                // animation.
                overridePendingTransition(0, R.anim.alpha_out);
            }
        });
    }

    /**
     * Logs the same click event as the picture card, then shows the tip text in a focusable popup
     * placed over the tapped card.
     */
    private void showTipPopup(View v, int content_res) {
        if (!TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context)) && settingHelper.isServiceEnabled()) {
            FlurryTracker.logEvent("auto_page_wifi_click_pic");
        } else {
            FlurryTracker.logEvent("automain_click_pic");
        }
        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.pop_vip_data_useage, null);
        TextView tvTipPop = (TextView) popupWindowView.findViewById(R.id.tvTip);
        tvTipPop.setText(content_res);
        // setBackgroundResource can replace the padding with the drawable's own padding, so the
        // old values are read first and put back afterwards.
        int leftPadding = tvTipPop.getPaddingLeft();
        int rightPadding = tvTipPop.getPaddingRight();
        int topPadding = tvTipPop.getPaddingTop();
        int bottomPadding = tvTipPop.getPaddingBottom();
        tvTipPop.setBackgroundResource(R.drawable.bg_tips_pop_down);
        tvTipPop.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        PopupWindow popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // The y offset is minus one and a half anchor heights; a 100 px card gives -(300)/2 =
        // -150, which lifts the popup up over the card.
        popupWindow.showAsDropDown(v, 0, -(v.getMeasuredHeight() * 3) / 2);
    }


    private void shareApp() {
        // Fills the share_content_free_wifi_plan template with a fixed argument and passes the
        // text to ShareUtils.
        String content = context.getResources().getString(R.string.share_content_free_wifi_plan, "https://ad.apps.fm/heGTzhVtMMMIDslqEESVYl5KLoEjTszcQMJsV6-2VnHFDLXitVHB6BlL95nuoNYfQeEZn3yZvobN25oEP44P5ZqjtZvpAud4GLgcwEJ-Pzs");
        ShareUtils.shareText(context, content);
    }

    private boolean hasAutoWifi;
    private void showPhoneDialog(final boolean change) {
        if (phoneDialog == null) {
            phoneDialog = new EditPhoneNumberDialog(context, 1);
        }
        // The listeners are set again on every call so they capture the current change flag, even
        // though the dialog itself is reused.
        phoneDialog.setOnInputListener(new EditPhoneNumberDialog.OnInputListener() {
            @Override
            public void onInput(String deviceNumber) {
                if(change){
                    updateStepUi();
                }else {
                    settingHelper.openSettings();
                    // true sends the guide the step 1 position, since the number has only just
                    // been entered.
                    openSettingsDelayed(true);
                }
            }
        });
        phoneDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                FlurryTracker.logEvent("auto_input_number_page_close");
            }
        });
        phoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling also dismisses the dialog, so this ends the auto_input_number timed
                // event in both the cancel and input cases, with the type it was started with.
                if(change){
                    FlurryTracker.endTimedEventWithParam("auto_input_number", "type", "change");
                }else {
                    FlurryTracker.endTimedEventWithParam("auto_input_number", "type", "input");
                }
            }
        });
        phoneDialog.show();
        // The timed event starts after show and is ended by onDismiss.
        if(change){
            FlurryTracker.logTimedEventWithType("auto_input_number","change");
        }else {
            FlurryTracker.logTimedEventWithType("auto_input_number","input");
        }
    }

    // Shows the accessibility setting guide shortly after the system settings have been opened
    private void openSettingsDelayed(boolean isStep1Page){
        this.isStep1Page=isStep1Page;
        // A second call before the 500 ms elapse queues a second message, and both messages read
        // the latest isStep1Page.
        handler.sendEmptyMessageDelayed(settingMessageCode,500);
    }

    private boolean wifiListShown;
    @Override
    protected void onPause() {
        // Ends the timed events that are running, each with the same position it was started with.
        if (isStep2Tracked) {
            FlurryTracker.endTimedEvent("auto_page_step2");
        }
        if(wifiListShown){
            FlurryTracker.endTimedEventWithPosition("auto_page_wifi",hasAutoWifi? "auto_wifi":"no_auto_wifi");
        }
        FlurryTracker.endTimedEventWithPosition("automain_page", pageName);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryTracker.logTimedEventWithPosition("automain_page", pageName);
        // Running on every resume means a number or service change made elsewhere shows at once;
        // in step 3 this also refreshes the list.
        updateStepUi();
        // Step 2 means a stored number without the service. Only then does the step-2 timed event
        // start; otherwise any running one is ended and the flag cleared.
        if (!TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context)) && !settingHelper.isServiceEnabled()) {
            isStep2Tracked = true;
            FlurryTracker.logTimedEvent("auto_page_step2");
        } else {
            if (isStep2Tracked) {
                FlurryTracker.endTimedEvent("auto_page_step2");
            }
            isStep2Tracked = false;
        }
    }

    /**
     * Picks the step from two checks: no number gives step 1, a number without the service gives
     * step 2, and both give step 3.
     */
    private void updateStepUi() {
        if (TextUtils.isEmpty(AppPreferences.getDevicePhoneNumber(context))) {
            llStep.setPadding(0, 0, 0, CommUtil.dp2px(this, 38));
            tvStepTitle.setText(R.string.fwp_step1);
            ivStepOne.setImageResource(R.mipmap.ic_point_empty);
            ivStepTwo.setImageResource(R.mipmap.ic_point_empty);
            ivStepImage.setImageResource(R.mipmap.img_getyournum);
            tvStepDes.setText(R.string.fwp_main_step1);
            tvStepDes.setAlpha(1f);
            tvStepDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tvNationCode.setVisibility(View.GONE);
            tvVerifyNumber.setVisibility(View.VISIBLE);
            tvVerifyNumber.setText(R.string.fwp_btn_step1);
            containterLl.setPadding(0, CommUtil.dp2px(this, 14), 0, 0);
            tvAbout.setText(R.string.fwp_tips_step);
        } else if (!settingHelper.isServiceEnabled()) {
            llStep.setPadding(0, 0, 0, CommUtil.dp2px(this, 38));
            tvStepTitle.setText(R.string.fwp_step2);
            ivStepOne.setImageResource(R.mipmap.ic_point_finish);
            ivStepTwo.setImageResource(R.mipmap.ic_point_empty);
            ivStepImage.setImageResource(R.mipmap.img_askpremission);
            // The string is parsed as HTML so markup in the resource shows as styled text.
            tvStepDes.setText(Html.fromHtml(getString(R.string.fwp_main_step2)));
            tvStepDes.setAlpha(0.78f);
            tvStepDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tvNationCode.setVisibility(View.VISIBLE);
            tvNationCode.setText(context.getString(R.string.fwp_guide2_nation_code) + " " + AppPreferences.getDevicePhoneNumber(context));
            tvVerifyNumber.setVisibility(View.VISIBLE);
            tvVerifyNumber.setText(R.string.fwp_btn_step2);
            containterLl.setPadding(0, CommUtil.dp2px(this, 14), 0, 0);
            tvAbout.setText(R.string.fwp_tips_step);
        } else {
            llStep.setPadding(0, 0, 0, CommUtil.dp2px(this, 28.3f));
            tvStepTitle.setText(R.string.fwp_step3);
            ivStepOne.setImageResource(R.mipmap.ic_point_finish);
            ivStepTwo.setImageResource(R.mipmap.ic_point_passed);
            ivStepImage.setImageResource(R.mipmap.img_finish);
            tvStepDes.setText(R.string.fwp_main_step3);
            tvStepDes.setAlpha(0.78f);
            tvStepDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            tvNationCode.setVisibility(View.VISIBLE);
            tvNationCode.setText(context.getString(R.string.fwp_guide2_nation_code) + " " + AppPreferences.getDevicePhoneNumber(context));
            tvVerifyNumber.setVisibility(View.GONE);
            containterLl.setPadding(0, CommUtil.dp2px(this, 28), 0, 0);
            tvAbout.setText(R.string.fwp_tips_ready);
            // Only step 3 fills the Wi-Fi list.
            refreshWifiList();
        }
    }

    /**
     * Each bus event about scans, connection or Wi-Fi state rebuilds the list, and refreshWifiList
     * does nothing outside step 3.
     */
    @Subscribe
    public void disPlayWifiScanResult(ScanResultsEvent str) {
        refreshWifiList();
    }

    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiInfoEvent) {
        refreshWifiList();
    }

    @Subscribe
    public void wifiDisabled(WifiDisabledEvent wifiDisabled) {
        refreshWifiList();
    }

    @Subscribe
    public void wifiEnable(WifiEnabledEvent wifiEnable) {
        refreshWifiList();
    }


    @Override
    protected void onDestroy() {
        // Destroying the screen while step 2 is tracked logs that the user left from step 2.
        if(isStep2Tracked){
            FlurryTracker.logEvent("auto_page_step2_click_back");
        }
        super.onDestroy();
    }
}
