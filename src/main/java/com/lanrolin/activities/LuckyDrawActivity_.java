/*
 * Subclass of LuckyDrawActivity that copies the mLoadUrl extra into pageUrl, binds views and the
 * back button after the layout is set, and re-declares the four bus handlers. onCreate registers
 * the listener and reads the extras while its own notifier is swapped in, then runs the parent
 * onCreate and restores the notifier. After that it sets activity_lucky_draw, which triggers
 * onViewChanged and then init(). pageUrl is read before init runs, so the first load already uses
 * it.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LuckyDrawActivity_
    extends LuckyDrawActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousBeforeCreateKognitiveInjector = OnViewChangedNotifier.replaceNotifier(injector);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBeforeCreateKognitiveInjector);
        setContentView(R.layout.activity_lucky_draw);
    }

    private void registerInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate and before the layout is set, so pageUrl is ready
        // when init loads the page.
        injectExtras();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so any layout change rebinds the fields and runs init() again.
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public static LuckyDrawActivity_.IntentBuilder createIntentBuilder(Context context) {
        return new LuckyDrawActivity_.IntentBuilder(context);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5 and only for a first press of key code 4 does this call
        // onBackPressed; super still receives the event.
        if (((org.androidannotations.api.SdkVersionHelper.getSdkInt()) < 5)&&(keyCode == 4)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // All three fields must be set here, before init, because initViews uses each of them.
        webView = ((WebView) hasViews.findViewById(R.id.wvH5));
        unConnectLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlLuckyDrawUnConnect));
        loadingLayout = ((LinearLayout) hasViews.findViewById(R.id.lyLuckyDrawLoading));
        {
            View view = hasViews.findViewById(R.id.btnBackToHome);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        close();
                    }

                }
                );
            }
        }
        // init runs last, after the fields and the back button listener are in place.
        init();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The key must match the one written by withLoadUrl; without it pageUrl keeps its
            // empty default and START_URL is loaded.
            if (extras.containsKey("mLoadUrl")) {
                pageUrl = extras.getString("mLoadUrl");
            }
        }
    }

    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent updates pageUrl only; nothing here reloads the page.
        injectExtras();
    }

    @Subscribe
    public void GPRSchange(GprsChangeEvent gprsChangeEvent) {
        super.GPRSchange(gprsChangeEvent);
    }

    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiapEvent) {
        super.wifiConnectionChange(wifiapEvent);
    }

    @Subscribe
    public void wifiDisabled(WifiDisabledEvent wifiDisabledEvent) {
        super.wifiDisabled(wifiDisabledEvent);
    }

    @Subscribe
    public void wifiEnable(WifiEnabledEvent wifiEnabledEvent) {
        super.wifiEnable(wifiEnabledEvent);
    }

    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            // The explicit component targets this subclass, because only it reads extras and binds
            // views.
            intent = new Intent(context, LuckyDrawActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

        public LuckyDrawActivity_.IntentBuilder withLoadUrl(String loadUrl) {
            // Stores the URL under mLoadUrl and returns this, so it can be chained before start().
            intent.putExtra("mLoadUrl", loadUrl);
            return this;
        }

    }

}
