/*
 * Subclass of FeelLuckyActivity that reads the ssid extra, binds the views and the Cancel click,
 * and builds the starting intent. onCreate registers with its own notifier, reads the extra and
 * sets the layout. The layout change runs onViewChanged, which ends in initViews and so starts the
 * connect loop. The event handlers are redeclared here only to carry @Subscribe.
 */
package com.lanrolin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.ScanResultsMapEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.otto.model.WifiStateEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeelLuckyActivity_ extends FeelLuckyActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only around injectDependencies and super.onCreate, so
        // the listener registration goes to it; the old one is restored before setContentView.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        setContentView(R.layout.activity_feel_lucky);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readExtras();
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        // ssid keeps its current value when the extras or the key are absent.
        if (extras != null && extras.containsKey("ssid")) {
            ssid = extras.getString("ssid");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent refreshes ssid.
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so any layout change rebinds the views and reruns initViews.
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

    public static IntentBuilder createBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; below SDK 5 the first press goes to onBackPressed and is
        // still passed on to super.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.titleView = (TextView) hasViews.findViewById(R.id.tvTitle);
        this.listView = (ListView) hasViews.findViewById(R.id.lvFeelLucky);
        View view = hasViews.findViewById(R.id.tvCancel);
        // The Cancel listener is attached only when the layout has that view.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeelLuckyActivity_.this.onCancelClick();
                }
            });
        }
        // initViews comes last because it uses titleView and listView.
        initViews();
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

    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, FeelLuckyActivity_.class);
        }

        /**
         * Sets the extra that readExtras reads back into ssid.
         */
        public IntentBuilder ssid(String ssid) {
            intent.putExtra("ssid", ssid);
            return this;
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result, so any other context starts the screen
            // without a request code.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
