/*
 * Shows a draggable floating window with the current network speed and swaps it for a full-screen
 * detail panel with Wi-Fi, cellular and data-saver controls. A caller feeds the speed through
 * setSpeedText and then setSpeedUnit; those calls pick the network icon and also copy the speed
 * into the detail panel. Touch events from the ball's ViewContainer come back through handleTouch.
 * A short tap opens the app or the detail panel, and a drag moves the window and then animates it
 * to the nearer screen side, saving the final position in AppPreferences. show, hide, showDetail
 * and hideDetail hand the screen between the two windows and start and end the matching timed
 * analytics events.
 */
package com.lanrolin.utils.windows;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.MainActivity;
import com.lanrolin.db.FlowRecord;
import com.lanrolin.services.MyVpnService;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.AppState;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NetworkUtils;
import com.lanrolin.utils.TimeUtils;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Handles the ball's touches and owns both overlay windows; both share layoutParams, so the detail
 * window takes its window type from the ball's.
 */
public class FloatingBallView implements ViewContainer.TouchEventListener {

    /**
     * Ball layout; it holds left and right copies of the speed, unit and icon views, and only one
     * side is visible at a time.
     */
    private ViewContainer ballView;
    private Context context;
    private RelativeLayout tipLeft;
    private RelativeLayout tipRight;
    private TextView speedLeftText, speedRightText;
    private TextView unitLeftText, unitRightText;
    private ImageView iconLeft;
    private ImageView iconRight;
    private int ballWidth;
    private int ballHeight;
    /**
     * Ball window parameters, created on the first show() and reused afterwards, so drag and snap
     * positions persist while the object lives.
     */
    WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    /**
     * True while the detail window is added; the update methods for the detail views do nothing
     * while it is false.
     */
    private boolean detailShowing = false;
    /**
     * Latest finger position in screen coordinates, with the status bar height subtracted from Y.
     */
    private float rawX;
    private float rawY;
    /**
     * Finger position at ACTION_DOWN, compared with rawX/rawY on ACTION_UP to tell a tap from a
     * drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Finger position inside the ball at ACTION_DOWN, subtracted during drags so the ball does not
     * jump under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    private ViewContainer detailView;
    private ImageView settingButton;
    private ImageView closeButton;
    private RelativeLayout contentLayout;
    private RelativeLayout vpnStartedLayout;
    private LinearLayout vpnGuideLayout;
    private LinearLayout currentNetLayout;
    private TextView vpnGuideText;
    private TextView vpnGuideEnableText;
    private TextView vpnLabelText;
    private TextView vpnSaverText;
    private TextView vpnSaverUnitText;
    private TextView netSpeedsText;
    private TextView netSpeedsUnitText;
    private TextView usageText;
    private TextView usageUnitText;
    private TextView newAppText;
    private TextView wifiText;
    private TextView cellularText;
    private TextView dataSaverText;
    private TextView dataSaverOutView;
    private RelativeLayout wifiLayout;
    private RelativeLayout cellularLayout;
    private RelativeLayout dataSaverLayout;
    private RelativeLayout appsListLayout;
    private WifiManagerHelper wifiHelper;
    /**
     * Chooses the cellular button's action: toggle mobile data directly when true, otherwise open
     * the system data usage settings.
     */
    private boolean canToggleMobileData = false;
    private boolean dataSaverEnabled = false;
    /**
     * True from show() until hide(); network changes only start or end timed analytics events
     * while this is set.
     */
    private boolean attached = false;
    /**
     * Analytics label of the current network ("wifi", "mobile" or "nointer"), used as the type of
     * the "ball" timed event.
     */
    private String currentNetwork = "wifi";
    /**
     * Cached network branch (0 Wi-Fi, 1 mobile, 2 none) so icons and text size change only on a
     * transition; -1 forces the first call to set them.
     */
    private int currentNetworkType = -1;
    private boolean touchStartedInBall = false;

    /**
     * X limits for the snap animation; rightEdge is recomputed in moveToEdge whenever the ball
     * heads right.
     */
    private int leftEdge = 0;
    private int rightEdge = 0;
    /**
     * Created on the constructing thread, so the snap steps and delayed alpha changes run on that
     * thread's Looper.
     */
    Handler handler = new Handler();
    private CharSequence speedText;
    private CharSequence unitText;
    /**
     * Cached status bar height in pixels; 0 means not read yet, or the last read failed.
     */
    private int statusBarHeight;


    public FloatingBallView(Context context, CharSequence speedText) {
        this.context = context;
        this.speedText = speedText;
        this.unitText = "KB/s";
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wifiHelper = WifiManagerHelper.getInstance(this.context);
        // Direct toggling is allowed only when a SIM is ready and mobile data is on at
        // construction time; setDataToggleEnabled can change it later.
        canToggleMobileData = isSimReady(this.context) ? CommUtil.isMobileDataEnabled(this.context) : false;
        initViews();
    }

    private boolean isSimReady(Context ctx) {
        return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() ==
                TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Shows the new speed text on both sides of the ball and picks the icon by network: Wi-Fi
     * first, then mobile data, else no connection. The text size is 12sp for a speed and 9sp for
     * the no-internet label. In the no-connection branch the label is set only on the transition,
     * so later speed values are stored but not shown until a network returns.
     */
    public void setSpeedText(CharSequence speedText) {
        this.speedText = speedText;
        if (WifiManagerHelper.getInstance(context).isWifiConnected()) {
            // Ends the timed event for the old network and starts one for the new one, so each
            // event covers one network while the ball is attached.
            if (attached && currentNetwork != "wifi") {
                FlurryTracker.endTimedEventWithType("ball", currentNetwork);
                currentNetwork = "wifi";
                FlurryTracker.logTimedEventWithType("ball", currentNetwork);
            }
            if (currentNetworkType != 0) {
                iconLeft.setImageResource(R.mipmap.ic_wifi_floating);
                iconRight.setImageResource(R.mipmap.ic_wifi_floating);
                speedLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                speedRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            currentNetworkType = 0;
            speedLeftText.setText(this.speedText);
            speedRightText.setText(this.speedText);
        } else if (NetworkUtils.isMobileDataEnabled(context)) {
            if (attached && currentNetwork != "mobile") {
                FlurryTracker.endTimedEventWithType("ball", currentNetwork);
                currentNetwork = "mobile";
                FlurryTracker.logTimedEventWithType("ball", currentNetwork);
            }
            if (currentNetworkType != 1) {
                iconLeft.setImageResource(R.mipmap.ic_cellular_floating);
                iconRight.setImageResource(R.mipmap.ic_cellular_floating);
                speedLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                speedRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            currentNetworkType = 1;
            speedLeftText.setText(this.speedText);
            speedRightText.setText(this.speedText);
        } else {
            if (attached && currentNetwork != "nointer") {
                FlurryTracker.endTimedEventWithType("ball", currentNetwork);
                currentNetwork = "nointer";
                FlurryTracker.logTimedEventWithType("ball", currentNetwork);
            }
            if (currentNetworkType != 2) {
                iconLeft.setImageResource(R.mipmap.ic_disconnected_floating);
                iconRight.setImageResource(R.mipmap.ic_disconnected_floating);
                speedLeftText.setText(R.string.pop_view_no_internet);
                speedRightText.setText(R.string.pop_view_no_internet);
                speedLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                speedRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            }
            currentNetworkType = 2;
        }
    }

    /**
     * Call after setSpeedText: it copies the stored speedText into the detail panel, so a
     * different order would show the previous speed there.
     */
    public void setSpeedUnit(CharSequence unitText) {
        this.unitText = unitText;
        if (WifiManagerHelper.getInstance(context).isWifiConnected() || NetworkUtils.isMobileDataEnabled(context)) {
            unitLeftText.setText(this.unitText);
            unitRightText.setText(this.unitText);
            updateDetailSpeeds(true);
        } else {
            // With no network the ball shows no unit, which pairs with the no-internet label that
            // setSpeedText shows.
            unitLeftText.setText("");
            unitRightText.setText("");
            updateDetailSpeeds(false);
        }
    }

    /**
     * Fills the detail panel's speed fields, falling back to "0" and "KB" when no network is up.
     */
    private void updateDetailSpeeds(boolean hasInternetNetwork) {
        if (hasInternetNetwork) {
            netSpeedsText.setText(speedText);
            netSpeedsUnitText.setText(unitText);
        } else {
            netSpeedsText.setText("0");
            netSpeedsUnitText.setText("KB");
        }
    }

    /**
     * Inflates both layouts once and looks up all their views; show, showDetail and the update
     * methods depend on these references being set.
     */
    private void initViews() {
        ballView = (ViewContainer) View.inflate(context, R.layout.pop_view, null);
        speedLeftText = (TextView) ballView.findViewById(R.id.tvSpeedsLeft);
        unitLeftText = (TextView) ballView.findViewById(R.id.tvSpeedsUnitLeft);
        speedRightText = (TextView) ballView.findViewById(R.id.tvSpeedsRight);
        unitRightText = (TextView) ballView.findViewById(R.id.tvSpeedsUnitRight);
        speedLeftText.setText(this.speedText);
        unitLeftText.setText(this.unitText);

        speedRightText.setText(this.speedText);
        unitRightText.setText(this.unitText);
        tipLeft = (RelativeLayout) ballView.findViewById(R.id.rlTipLeft);
        tipRight = (RelativeLayout) ballView.findViewById(R.id.rlTipRight);
        iconLeft = (ImageView) ballView.findViewById(R.id.ivBallIconLeft);
        iconRight = (ImageView) ballView.findViewById(R.id.ivBallIconRight);
        // The data saver counts as enabled only when the VPN service is running and the saved VPN
        // status is -1; any other status counts as disabled.
        dataSaverEnabled = CommUtil.isVpnServiceRunning(context) ? (AppPreferences.getVpnStatus(context) == -1 ? true : false)
                : false;


        detailView = (ViewContainer) View.inflate(context, R.layout.pop_view_detail, null);
        settingButton = (ImageView) detailView.findViewById(R.id.ivPopSetting);
        closeButton = (ImageView) detailView.findViewById(R.id.ivPopClose);
        contentLayout = (RelativeLayout) detailView.findViewById(R.id.rlPopContent);
        vpnStartedLayout = (RelativeLayout) detailView.findViewById(R.id.llVpnStarted);
        vpnGuideLayout = (LinearLayout) detailView.findViewById(R.id.llVpnGuide);
        currentNetLayout = (LinearLayout) detailView.findViewById(R.id.llCurrentNet);
        vpnGuideText = (TextView) detailView.findViewById(R.id.tvVpnGuideContent);
        vpnGuideEnableText = (TextView) detailView.findViewById(R.id.tvVpnGuideEnable);
        vpnLabelText = (TextView) detailView.findViewById(R.id.tvVpnLabel);
        vpnSaverText = (TextView) detailView.findViewById(R.id.tvVpnSaver);
        vpnSaverUnitText = (TextView) detailView.findViewById(R.id.tvVpnSaverUnit);
        netSpeedsText = (TextView) detailView.findViewById(R.id.tvNetSpeeds);
        netSpeedsUnitText = (TextView) detailView.findViewById(R.id.tvNetSpeedsUnit);
        usageText = (TextView) detailView.findViewById(R.id.tvUsage);
        usageUnitText = (TextView) detailView.findViewById(R.id.tvUsageUnit);
        newAppText = (TextView) detailView.findViewById(R.id.tvNewApp);
        wifiText = (TextView) detailView.findViewById(R.id.tvWifi);
        cellularText = (TextView) detailView.findViewById(R.id.tvCellular);
        dataSaverText = (TextView) detailView.findViewById(R.id.tvDataSaver);
        wifiLayout = (RelativeLayout) detailView.findViewById(R.id.rlWifi);
        cellularLayout = (RelativeLayout) detailView.findViewById(R.id.rlCellular);
        dataSaverLayout = (RelativeLayout) detailView.findViewById(R.id.rlDataSaver);
        dataSaverOutView = (TextView) detailView.findViewById(R.id.ivDataSaverOut);
        appsListLayout = (RelativeLayout) detailView.findViewById(R.id.rlAppsList);

        bindClickListeners();
    }

    /**
     * Every control that launches MainActivity adds FLAG_ACTIVITY_NEW_TASK, which Android requires
     * when starting an activity from a context that is not an activity. Each one also sends a
     * different prepare_vpn code and closes the panel. FastClickUtil guards every button except
     * the close and background taps.
     */
    private void bindClickListeners() {
        // Clicks on the panel's background, outside any child that handles its own click, close
        // the panel.
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryTracker.logEventWithType("ball_click_close", "shut");
                hideDetail();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryTracker.logEventWithType("ball_click_close", "close");
                hideDetail();
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("prepare_vpn", 4);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    hideDetail();
                }
            }
        });
        vpnGuideEnableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("prepare_vpn", 5);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    hideDetail();
                }
            }
        });
        vpnStartedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("prepare_vpn", 5);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    hideDetail();
                }
            }
        });
        currentNetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("prepare_vpn", 3);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    hideDetail();
                }
            }
        });
        appsListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    // When the guide applies and the VPN service is already running, this click
                    // does nothing, and the panel stays open.
                    if (AppPreferences.shouldGuide(context)) {
                        if (!CommUtil.isVpnServiceRunning(context)) {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("prepare_vpn", 5);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            hideDetail();
                        }
                    } else {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("prepare_vpn", 6);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        hideDetail();
                    }
                }
            }
        });
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    // Any Wi-Fi state other than DISABLED, including enabling or disabling in
                    // progress, leads to a disable request.
                    if (wifiHelper.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                        wifiHelper.enableWifi();
                        ToastUtil.showCenterToast(context, R.string.pop_view_wifi_opening);
                        FlurryTracker.logEventWithType("ball_click_wifi", "on");
                    } else {
                        wifiHelper.disableWifi();
                        ToastUtil.showCenterToast(context, R.string.pop_view_wifi_closing);
                        FlurryTracker.logEventWithType("ball_click_wifi", "off");
                    }
                    hideDetail();
                }
            }
        });
        // The panel stays open after this click unless openDataUsageSettings managed to launch an
        // activity.
        cellularLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    if (canToggleMobileData) {
                        CommUtil.setMobileDataEnabled(context, !NetworkUtils.isMobileDataEnabled(context));
                    } else {
                        openDataUsageSettings();
                    }
                    // The event type is chosen from the mobile data state read after the toggle
                    // attempt.
                    if (NetworkUtils.isMobileDataEnabled(context)) {
                        FlurryTracker.logEventWithType("ball_click_data", "off");
                    } else {
                        FlurryTracker.logEventWithType("ball_click_data", "on");
                    }
                }
            }
        });
        dataSaverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtil.isFastClick()) {
                    // The first tap on the data saver clears its marker view and records that in
                    // preferences, so refreshDetail stops showing it.
                    if (dataSaverOutView.getVisibility() == View.VISIBLE) {
                        AppPreferences.markFloatWindowDataSaverOpened(context);
                        dataSaverOutView.setVisibility(View.GONE);
                    }
                    if (AppPreferences.shouldGuide(context)) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("prepare_vpn", 5);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else if (CommUtil.isVpnServiceRunning(context)) {
                        // Status -1 stops the running VPN service; statuses 0 and 1 only show a
                        // toast and leave the service as it is.
                        int stats = AppPreferences.getVpnStatus(context);
                        if (stats == -1) {
                            ToastUtil.showCenterToast(context,R.string.pop_view_vpn_closing);
                            MyVpnService.stopService(context);
                            FlurryTracker.logEventWithType("ball_click_ds", "off");
                        }else if (stats == 0) {
                            ToastUtil.showCenterToast(context, R.string.pop_view_vpn_closing);
                        } else if (stats == 1) {
                            ToastUtil.showCenterToast(context, R.string.pop_view_vpn_opening);
                        }
                    } else {
                        // VpnService.prepare returns an intent when the user has not yet granted
                        // VPN consent, so the app is opened to ask for it; null means consent is
                        // already given and the service can start from here.
                        Intent i = VpnService.prepare(context);
                        if (i != null) {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("prepare_vpn", 2);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            hideDetail();
                        } else {
                            // The service is started only when the saved status is -1, but the
                            // "opening" toast is shown in every case.
                            if (AppPreferences.getVpnStatus(context) == -1){
                                MyVpnService.startService(context);
                                FlurryTracker.logEventWithType("ball_click_ds", "on");
                            }
                            ToastUtil.showCenterToast(context, R.string.pop_view_vpn_opening);
                        }
                    }
                    // Closes the panel on every branch; hideDetail does nothing if an earlier
                    // branch already closed it.
                    hideDetail();
                }
            }
        });

    }

    /**
     * Builds a settings intent by API level. Above 20 it tries the data usage screen by explicit
     * component and falls back to the wireless settings action if that does not resolve. From 11
     * to 20 it uses the wireless settings action, and at 10 or below an explicit WirelessSettings
     * component. It launches and closes the panel only if the intent resolves to an exported
     * activity; otherwise nothing happens.
     */
    private void openDataUsageSettings() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT > 20) {
            intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            }
        } else {
            if (Build.VERSION.SDK_INT > 10) {
                intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            } else {
                intent = new Intent();
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                intent.setComponent(cn);
                intent.setAction(Intent.ACTION_VIEW);
            }
        }

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            ActivityInfo a = intent.resolveActivityInfo(context.getPackageManager(),
                    intent.getFlags());
            if (a != null) {
                if (a.exported) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    hideDetail();
                }
            }
        }
    }
    /**
     * Adds the ball window once per hide/show cycle. Extra calls while attached do nothing.
     */
    public void show() {
        int layoutType = WindowManager.LayoutParams.TYPE_PHONE;
        if (!attached) {
            attached = true;
            ballWidth = CommUtil.dp2px(context, 79.0F);
            leftEdge = CommUtil.dp2px(context, 0.0F);
            // API levels 19 to 24 use TYPE_TOAST and all others TYPE_PHONE; the detail window
            // reuses whichever type is chosen here.
            if (Build.VERSION.SDK_INT <= 24 && Build.VERSION.SDK_INT >= 19) {
                layoutType = WindowManager.LayoutParams.TYPE_TOAST;
            }
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams(ballWidth,
                        WindowManager.LayoutParams.WRAP_CONTENT, layoutType,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                // Only a newly created layoutParams reads the saved position; later shows keep the
                // position from the last drag or snap.
                int[] lastOffset = AppPreferences.getFloatPosition(context);
                layoutParams.x = lastOffset[0];
                layoutParams.y = lastOffset[1];
            }
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            ballView.setOnTouchEvent(this);
            try {
                windowManager.addView(ballView, layoutParams);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The ball starts at full opacity and dims to 0.54 one second after being added.
            setBallAlpha(0.54f, true);

            ballHeight = ballView.getMeasuredHeight();
            // Starts the snap animation at once, so a position restored near the middle slides to
            // the nearer side.
            snapToEdge();
            FlurryTracker.logTimedEventWithType("ball", currentNetwork);
        }
    }


    /**
     * Clears attached first so setSpeedText stops switching analytics events, then removes the
     * window. A removal of a view that is not attached is ignored.
     */
    public void hide() {
        attached = false;
        if (windowManager != null && ballView != null) {
            try {
                windowManager.removeView(ballView);
            } catch (IllegalArgumentException e) {
                // view not attached
            }
        }
        // Notifies a registered listener after the ball window is removed.
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
        if (ballView != null) {
            ballView.setOnTouchEvent(null);
        }
        FlurryTracker.endTimedEventWithType("ball", currentNetwork);
    }

    /**
     * Always returns false. Y values have the status bar height subtracted so that rawY -
     * touchOffsetY lines up with layoutParams.y.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                Rect outRect = new Rect();
                ballView.getLocalVisibleRect(outRect);
                // Marks touches that begin inside the ball's visible rect; only then do MOVE
                // events drag the window.
                if (outRect.contains((int) touchOffsetX, (int) touchOffsetY)) {
                    this.touchStartedInBall = true;
                }
                downRawX = event.getRawX();
                // downRaw* and raw* start equal, so a touch with no MOVE events counts as a tap on
                // release.
                downRawY = event.getRawY() - getStatusBarHeight();

                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchStartedInBall) {
                    rawX = event.getRawX();
                    rawY = event.getRawY() - getStatusBarHeight();
                    dragBall();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap (barely moved) opens the app, a drag snaps the ball to the nearest edge
                if (Math.abs(downRawX - rawX) < CommUtil.dp2px(context, 3.0F) && Math.abs(downRawY - rawY) < CommUtil.dp2px(context, 3.0F)) {
                    onBallTapped();
                } else {
                    snapToEdge();
                }
                // After any release the ball dims to 0.54 one second later, undoing the full
                // opacity set while dragging.
                setBallAlpha(0.54f, true);
                break;
            default:
                break;
        }
        return false;
    }

    private void onBallTapped() {
        // A tap on the ball opens the app when it is not in the foreground, else the detail panel.
        if (!AppState.foreground) {
            FlurryTracker.logEvent("ball_click");
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("notify_type", 9);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            showDetail();
        }
    }

    /**
     * The panel takes the ball's place on the screen until hideDetail brings the ball back.
     */
    public void showDetail() {
        // Precondition: show() must have run at least once, because the panel copies
        // layoutParams.type. hide() ends the "ball" timed event before "ball_page_open" starts.
        if (!detailShowing) {
            hide();
            // The full-screen, non-focusable window catches taps anywhere on screen, so a tap
            // outside the content reaches the background close listener.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, layoutParams.type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            try {
                windowManager.addView(detailView, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            detailShowing = true;
            FlurryTracker.logTimedEvent("ball_page_open");
            refreshDetail(false);
        }
    }

    /**
     * Recomputes dataSaverEnabled and, while the panel is shown, refills today's upload usage,
     * today's saved traffic, the Wi-Fi and cellular switches, the new-app badge, and one of three
     * data-saver states. Passing true forces the not-enabled display even if the VPN is running
     * with status -1.
     */
    public void refreshDetail(boolean afterVpnStarted) {
        if (!afterVpnStarted && CommUtil.isVpnServiceRunning(context) && AppPreferences.getVpnStatus(context) == -1){
            dataSaverEnabled = true;
        } else {
            dataSaverEnabled = false;
        }
        if (detailShowing) {
            WifiDatabaseHelper db = WifiDatabaseHelper.getInstance(context);
            List<FlowRecord> dayData = db.getFlowMonitorsByTime(System.currentTimeMillis());
            FlowRecord day = new FlowRecord();
            // With no record for today a zeroed record is built, so the usage shows the formatted
            // form of 0 bytes.
            if (dayData == null || dayData.isEmpty()) {
                day.setStart(0l);
                day.setDownload(0l);
                day.setEnd(0l);
                day.setUpload(0l);
                day.setName(TimeUtils.getDayName(System.currentTimeMillis()));
                day.setLabel(TimeUtils.getDayLabel(System.currentTimeMillis()));
                day.setEnabled(false);
                day.setId(0l);
            } else {
                day = dayData.get(0);
            }
            // formatFileSize returns a number and a unit as separate strings; index 0 goes to the
            // value view and index 1 to the unit view.
            String[] uploadUsage = CommUtil.formatFileSize(day.getUpload().longValue());
            String usage = uploadUsage[0];
            String usageUnit = uploadUsage[1];
            usageText.setText(usage);
            usageUnitText.setText(usageUnit);

            String[] savedUsage = CommUtil.formatFileSize(db.getTodayTraffic());
            vpnSaverText.setText(savedUsage[0]);
            vpnSaverUnitText.setText(context.getString(R.string.pop_view_saved_unit, savedUsage[1]));

            updateWifiSwitch((wifiHelper.getWifiState() == WifiManager.WIFI_STATE_ENABLED));
            updateCellularSwitch();
            // The badge shows the count of pending apps and is hidden when there are none.
            List newInstalledApps = db.getPendingDeleteApps();
            if (newInstalledApps.size() > 0) {
                newAppText.setVisibility(View.VISIBLE);
                newAppText.setText(newInstalledApps.size() + "");
            } else {
                newAppText.setVisibility(View.GONE);
            }

            // Enabled state: running VPN with status -1, unless afterVpnStarted is true.
            if (!afterVpnStarted && CommUtil.isVpnServiceRunning(context) && AppPreferences.getVpnStatus(context) == -1) {
                dataSaverOutView.setVisibility(View.GONE);
                dataSaverText.setTextColor(context.getResources().getColor(R.color.blue_4ac7));
                dataSaverText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.btn_datasaver_on, 0, 0);
                vpnGuideLayout.setVisibility(View.INVISIBLE);
                vpnStartedLayout.setVisibility(View.VISIBLE);
                contentLayout.setBackgroundResource(R.drawable.bg_popview_content_enable);
                vpnLabelText.setText(R.string.pop_view_data_saver_enabled);
            } else {
                // The data-saver marker appears only while the first-open preference is still set,
                // Wi-Fi is not connected and mobile data is on; refreshDataSaverOut applies the
                // same rule.
                if (AppPreferences.isFloatWindowDataSaverFirstOpened(context) && !WifiManagerHelper.getInstance(context).isWifiConnected() && NetworkUtils.isMobileDataEnabled(context)) {
                    dataSaverOutView.setVisibility(View.VISIBLE);
                } else {
                    dataSaverOutView.setVisibility(View.GONE);
                }
                dataSaverText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.btn_datasaver, 0, 0);
                dataSaverText.setTextColor(context.getResources().getColor(R.color.gray_7a86));
                // Not enabled: the guide view with the count of internet-using apps is shown when
                // the guide applies; otherwise the disabled label on a grey background.
                if (AppPreferences.shouldGuide(context)) {
                    vpnGuideLayout.setVisibility(View.VISIBLE);
                    vpnStartedLayout.setVisibility(View.INVISIBLE);
                    contentLayout.setBackgroundResource(R.drawable.bg_popview_content_enable);
                    int installedInternetAppCount = CommUtil.getInstalledInternetAppCount(context);
                    vpnGuideText.setText(context.getString(R.string.pop_view_consume_app, installedInternetAppCount));
                } else {
                    vpnGuideLayout.setVisibility(View.INVISIBLE);
                    vpnStartedLayout.setVisibility(View.VISIBLE);
                    contentLayout.setBackgroundResource(R.color.gray_d1d1);
                    vpnLabelText.setText(R.string.pop_view_data_saver_disable);
                }
            }
        }
    }

    public void setDataToggleEnabled(boolean enabled) {
        canToggleMobileData = enabled;
    }

    /**
     * Re-evaluates only the data-saver marker, and does nothing while dataSaverEnabled is set.
     */
    public void refreshDataSaverOut() {
        if (!dataSaverEnabled) {
            if (AppPreferences.isFloatWindowDataSaverFirstOpened(context) && !WifiManagerHelper.getInstance(context).isWifiConnected() && NetworkUtils.isMobileDataEnabled(context)) {
                dataSaverOutView.setVisibility(View.VISIBLE);
            } else {
                dataSaverOutView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * No-op unless the panel is shown; the caller provides the Wi-Fi state.
     */
    public void updateWifiSwitch(boolean enabled) {
        if (detailShowing) {
            wifiText.setText(enabled ? R.string.pop_view_switch_wifi_on : R.string.pop_view_switch_wifi_off);
            wifiText.setTextColor(enabled ? context.getResources().getColor(R.color.blue_4ac7) : context.getResources().getColor(R.color.gray_7a86));
            if (enabled) {
                wifiText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.btn_wifi_on, 0, 0);
            } else {
                wifiText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.btn_wifi_disable_normal, 0, 0);
            }
        }
    }

    /**
     * No-op unless the panel is shown; reads the mobile data state itself.
     */
    public void updateCellularSwitch() {
        if (detailShowing) {
            boolean enabled = NetworkUtils.isMobileDataEnabled(context);
            cellularText.setText(enabled ? R.string.pop_view_switch_cellular_on : R.string.pop_view_switch_cellular_off);
            cellularText.setTextColor(enabled ? context.getResources().getColor(R.color.blue_4ac7) : context.getResources().getColor(R.color.gray_7a86));
            if (enabled) {
                cellularText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.btn_cellular_on, 0, 0);
            } else {
                cellularText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.btn_cellular, 0, 0);
            }
        }
    }

    /**
     * Removes the panel and shows the ball again at its last layoutParams, which restarts the snap
     * animation and the "ball" timed event.
     */
    public void hideDetail() {
        if (detailShowing) {
            if (windowManager != null && detailView != null) {
                try {
                    windowManager.removeView(detailView);
                } catch (IllegalArgumentException e) {
                    // view not attached
                }
                // detailShowing is cleared only inside this check, but show() below still runs.
                detailShowing = false;
            }
            FlurryTracker.endTimedEvent("ball_page_open");
            show();
        }
    }


    /**
     * Chooses the nearer side from the ball's left x compared with the midpoint (screen width -
     * ballWidth)/2. Example: width 1080 with ballWidth 217 gives 431; x = 600 is to the right, so
     * the distance passed is 1080 - 600 = 480. x = 300 goes left with distance 300.
     */
    private void snapToEdge() {
        int w_screen = context.getResources().getDisplayMetrics().widthPixels;
        Logger.d("TipViewController", "w_screen = " + w_screen);
        int distance = layoutParams.x - (w_screen - ballWidth) / 2;
        boolean right = distance > 0;
        moveToEdge(right ? (w_screen - layoutParams.x) : layoutParams.x, right, w_screen);
    }

    /**
     * Moves one animation step of distance/20 px, at least 2, clamped to the edge. Example:
     * distance 480 gives 24px steps, so going from x = 600 to rightEdge 863 takes 11 steps, the
     * last one clamped. Distance 30 gives 1, which is raised to 2.
     */
    private void moveStep(int distance, boolean right) {
        int step = distance / 20;
        if (step <= 2) {
            step = 2;
        }
        if (right) {
            layoutParams.x = layoutParams.x + step;
            if (layoutParams.x > rightEdge) {
                layoutParams.x = rightEdge;
            }
        } else {
            layoutParams.x = layoutParams.x - step;
            if (layoutParams.x < leftEdge) {
                layoutParams.x = leftEdge;
            }
        }
        Logger.d("TipViewController", "moveToEdge step = " + step + " right = " + right + "  mParams.x = " + layoutParams.x);
        updateBallLayout(ballView, layoutParams);
    }


    /**
     * Repeats moveStep every 2ms until x reaches the edge. distance stays fixed, so the step size
     * is the same for the whole animation. Only the final edge position is saved to preferences.
     */
    private void moveToEdge(final int distance, final boolean right, final int screenWidth) {
        if (right) {
            // With leftEdge 0, a 1080px screen and a 217px ball, the ball stops at 863, flush with
            // the right side.
            rightEdge = screenWidth - leftEdge - ballWidth;

        }
        Logger.d("TipViewController", "moveToEdge distance = " + distance + " right = " + right + "  w_screen= " + screenWidth + " mRightDistance = " + rightEdge);
        moveStep(distance, right);

        final boolean atEdge;
        if (right) {
            atEdge = layoutParams.x >= rightEdge;
        } else {
            atEdge = layoutParams.x <= leftEdge;
        }
        if (atEdge) {
            AppPreferences.setFloatPosition(context, layoutParams.x, layoutParams.y);
        }
        final boolean continueMoving = !atEdge;
        if (continueMoving) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveToEdge(distance, right, screenWidth);
                }
            }, 2);
        }
    }


    /**
     * smooth means the change is applied once after 1000ms, not animated. Delayed posts are not
     * cancelled, so a pending dim still applies after a later drag has set full opacity.
     */
    private void setBallAlpha(final float alpha, boolean smooth) {
        if (smooth) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ballView.setAlpha(alpha);
                }
            }, 1000);
        } else {
            ballView.setAlpha(alpha);
        }
    }

    /**
     * Places the window's top-left at the finger minus the touch offset, and sets full opacity at
     * once while dragging.
     */
    private void dragBall() {
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        setBallAlpha(1.0f, false);
        Logger.d("TipViewController", "  mParams.x  = " + layoutParams.x + " mParams.y  = " + layoutParams.y);
        updateBallLayout(ballView, layoutParams);
    }

    /**
     * Shows the left tip while x is at or left of the same midpoint snapToEdge uses, and the right
     * tip past it. Any exception, such as updating a window that is no longer attached, is
     * ignored, so animation steps after hide() have no effect.
     */
    private void updateBallLayout(final View view, final WindowManager.LayoutParams params) {
        try {
            int w_screen = context.getResources().getDisplayMetrics().widthPixels;
            if (params.x > (w_screen - ballWidth) / 2) {
                tipLeft.setVisibility(View.GONE);
                tipRight.setVisibility(View.VISIBLE);
            } else {
                tipLeft.setVisibility(View.VISIBLE);
                tipRight.setVisibility(View.GONE);
            }
            windowManager.updateViewLayout(view, params);
        } catch (Exception e) {

        }
    }


    // Reads the hidden framework dimension for the status bar height via reflection
    private int getStatusBarHeight() {
        // A failed read leaves 0, so the lookup is tried again on the next touch event and 0 is
        // subtracted meanwhile.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }


    /**
     * Called from hide() after the ball window is removed.
     */
    private DismissListener dismissListener;

    public interface DismissListener {
        void dismiss();
    }
}
