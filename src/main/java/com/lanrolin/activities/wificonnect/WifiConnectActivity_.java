/*
 * Binds WifiConnectActivity to the activity_wifi_connect layout and marks its event handlers for
 * Otto. onCreate swaps in this instance's OnViewChangedNotifier, registers itself, runs the base
 * onCreate and then sets the layout. Setting the layout calls onViewChanged, which fills the four
 * view fields, wires the cancel text to cancelConnect and calls initView, where connecting may
 * start. The five @Subscribe methods pass each bus event unchanged to the base handlers.
 */
package com.lanrolin.activities.wificonnect;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class WifiConnectActivity_ extends WifiConnectActivity implements HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier; layout changes reach onViewChanged only through it.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With viewHelper active, registerOnViewChangedListener in injectDependencies attaches
        // this activity to it; the prior notifier is restored right after the base onCreate.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // Because the layout is set only after super.onCreate, the views, and with them initView
        // and connectByType, come after the base onCreate has finished.
        setContentView(R.layout.activity_wifi_connect);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    /**
     * All three overloads notify after the base call, so any replacement content is bound again.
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
     * Key code 4 is KEYCODE_BACK. Before API level 5 the framework has no onBackPressed dispatch,
     * so the first non-repeated press calls it here before normal handling.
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
        this.rootView = (FrameLayout) hasViews.findViewById(R.id.rlView);
        this.securityView = (CheckSecurityView3) hasViews.findViewById(R.id.vCheckSecurity);
        this.titleView = (TextView) hasViews.findViewById(R.id.tvTitle);
        this.connectLayout = (RelativeLayout) hasViews.findViewById(R.id.rlWifiConnect);
        // The cancel text gets the only click listener on this screen; if the id is not found, no
        // listener is attached.
        View view = hasViews.findViewById(R.id.tvConnectingCancel);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WifiConnectActivity_.this.cancelConnect();
                }
            });
        }
        // initView comes last because it reads titleView and the presenter's SSID.
        initView();
    }

    @Override
    @Subscribe
    public void wifiDisabled(WifiDisabledEvent wifiStateEvent) {
        super.wifiDisabled(wifiStateEvent);
    }

    @Override
    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiInfoEvent) {
        super.wifiConnectionChange(wifiInfoEvent);
    }

    @Override
    @Subscribe
    public void disPlayWifiScanResult(ScanResultsEvent scanResultsEvent) {
        super.disPlayWifiScanResult(scanResultsEvent);
    }

    @Override
    @Subscribe
    public void onScanResultsMap(ScanResultsMapEvent mapEvent) {
        super.onScanResultsMap(mapEvent);
    }

    @Override
    @Subscribe
    public void detailedStateChange(WifiStateEvent detailedState) {
        super.detailedStateChange(detailedState);
    }
}
