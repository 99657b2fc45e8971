/*
 * Binds WifiPwdConnectActivity to activity_wifipwdconnect and marks its bus handlers for Otto.
 * onCreate installs this instance's OnViewChangedNotifier, registers itself with it and runs the
 * base onCreate, which sets finish-on-touch-outside; setting the layout afterwards calls
 * onViewChanged. onViewChanged assigns the view fields, attaches six click listeners that forward
 * to the base class's handlers and calls initViews last, since initViews uses those fields. The
 * five @Subscribe methods pass each event unchanged to the base handlers.
 */
package com.lanrolin.activities.wificonnect;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.ScanResultsMapEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.otto.model.WifiStateEvent;
import com.lanrolin.views.CheckSecurityView3;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WifiPwdConnectActivity_ extends WifiPwdConnectActivity implements HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier through which setContentView reaches onViewChanged.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in injectDependencies goes to whichever notifier is active, so
        // viewHelper is swapped in first and the prior one restored after the base onCreate.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // Set after super.onCreate, so the base onCreate, including setFinishOnTouchOutside, has
        // finished before any view is bound.
        setContentView(R.layout.activity_wifipwdconnect);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    /**
     * The three overloads each rebind the fields after the base call, whichever form of content is
     * set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewHelper.notifyViewChanged((HasViews) this);
    }

    /**
     * KEYCODE_BACK is 4; below API level 5 onBackPressed is not dispatched by the framework, so
     * the first non-repeated press invokes it here and the event still continues to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field comes straight from the inflated layout; a view whose class differs from the
        // cast would throw ClassCastException here.
        this.dividerView = (ImageView) hasViews.findViewById(R.id.ivWifiDivider1);
        this.shareTitle = (TextView) hasViews.findViewById(R.id.tvShareTitle);

        this.shareAlphaImage = (ImageView) hasViews.findViewById(R.id.ivShareAlpha);

        this.deepConnectButton = (TextView) hasViews.findViewById(R.id.tvDeepConnect);
        this.visibleToggle = (ImageView) hasViews.findViewById(R.id.btnWifiPwdVisible);
        this.securityView = (CheckSecurityView3) hasViews.findViewById(R.id.vCheckSecurity);
        this.pwdInput = (EditText) hasViews.findViewById(R.id.edWifiEnterPwd);
        this.titleView = (TextView) hasViews.findViewById(R.id.tvTitle);

        this.congratsImage = (ImageView) hasViews.findViewById(R.id.ivCongrats);
        this.closeButton = (ImageView) hasViews.findViewById(R.id.ivClose);
        this.rootLayout = (RelativeLayout) hasViews.findViewById(R.id.flView);
        this.inputPwdLayout = (RelativeLayout) hasViews.findViewById(R.id.rlInputPwd);
        this.shareButton = (TextView) hasViews.findViewById(R.id.tvShareWifi);
        this.inputPasswordLayout = (RelativeLayout) hasViews.findViewById(R.id.rlInputPassword);
        this.shareSuccessLayout = (RelativeLayout) hasViews.findViewById(R.id.rlShareSuccess);
        this.inputPwdHint = (TextView) hasViews.findViewById(R.id.tvInputPW);
        this.connectingLayout = (RelativeLayout) hasViews.findViewById(R.id.llConectAnim);
        this.connectButton = (TextView) hasViews.findViewById(R.id.tvConnect);
        this.shareSuccessText = (TextView) hasViews.findViewById(R.id.tvShareSuccess);
        // tvShareWifi is looked up again for its listener; tapping it toggles the share flag
        // rather than sending anything.
        View view = hasViews.findViewById(R.id.tvShareWifi);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiPwdConnectActivity_.this.toggleShare();
                }
            });
        }
        view = hasViews.findViewById(R.id.tvConnect);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiPwdConnectActivity_.this.onConnectClick();
                }
            });
        }
        // The eye icon flips password visibility and stores the choice.
        view = hasViews.findViewById(R.id.btnWifiPwdVisible);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiPwdConnectActivity_.this.onVisibleToggleClick();
                }
            });
        }
        view = hasViews.findViewById(R.id.tvDeepConnect);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiPwdConnectActivity_.this.onDeepConnectClick();
                }
            });
        }
        // tvCancel has no field; it is looked up only to attach the cancel listener.
        view = hasViews.findViewById(R.id.tvCancel);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiPwdConnectActivity_.this.onCancelClick();
                }
            });
        }
        view = hasViews.findViewById(R.id.ivClose);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiPwdConnectActivity_.this.onCloseClick();
                }
            });
        }
        // Called only after every field and listener above is in place, because initViews reads
        // the input, title and button fields.
        initViews();
    }

    @Override
    @Subscribe
    public void detailedStateChange(WifiStateEvent detailedState) {
        super.detailedStateChange(detailedState);
    }

    @Override
    @Subscribe
    public void wifiDisabled(WifiDisabledEvent wifiStateEvent) {
        super.wifiDisabled(wifiStateEvent);
    }

    @Override
    @Subscribe
    public void onScanResultsMap(ScanResultsMapEvent mapEvent) {
        super.onScanResultsMap(mapEvent);
    }

    @Override
    @Subscribe
    public void disPlayWifiScanResult(ScanResultsEvent scanResultsEvent) {
        super.disPlayWifiScanResult(scanResultsEvent);
    }

    @Override
    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiInfoEvent) {
        super.wifiConnectionChange(wifiInfoEvent);
    }
}
