/*
 * Activity subclass that reads the start URL and Wi-Fi flag from the launching intent, inflates
 * the web view layout and binds its views into the parent's fields. It also wires the toolbar
 * buttons and then calls init. Extras are injected in registerHelper_ before super.onCreate, and
 * the view-change listener is registered on this instance's notifier during super.onCreate.
 * setContentView then notifies that notifier, so onViewChanged and init run only after the extras
 * are set. The nested builder writes the same extra keys that injectExtras reads. The bus
 * subscriber methods are declared again here with @Subscribe, each only calling the parent.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewActivity_ extends WebViewActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Putting this instance's notifier in place around super.onCreate routes the listener
        // registration to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerHelper_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged through the overridden setContentView, which in turn
        // runs init and loads the first page.
        setContentView(R.layout.activity_webview);
    }

    private void registerHelper_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Runs before super.onCreate, so loadUrl and onlyWifi already hold the intent's values
        // when init reads them.
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public static WebViewActivity_.WebViewIntentBuilder builder(Context context) {
        return new WebViewActivity_.WebViewIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KeyEvent.KEYCODE_BACK. Below platform version 5, the first press calls
        // onBackPressed by hand, and the event is passed to super in every case.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == 4)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All five fields must be assigned before init, which uses each of them without null
        // checks.
        noConnectionLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlLuckyDrawUnConnect));
        backButton = ((ImageView) hasViews.findViewById(R.id.ivWVBack));
        forwardButton = ((ImageView) hasViews.findViewById(R.id.ivWVForward));
        webView = ((WebView) hasViews.findViewById(R.id.wvH5));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.pbLoading));
        View view = hasViews.findViewById(R.id.ivWVForward);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.goForward();
                }

            }
            );
        }
        // btnBackToHome, btnTitleLeft (through backToHome) and ivWVClose (through closeWebView)
        // all end in closeActivity, so each one releases the Wi-Fi binding.
        View view1 = hasViews.findViewById(R.id.btnBackToHome);
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.closeActivity();
                }

            }
            );
        }
        View view2 = hasViews.findViewById(R.id.ivWVBack);
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.goBack();
                }

            }
            );
        }
        View view3 = hasViews.findViewById(R.id.ivWVClose);
        if (view3 != null) {
            view3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.closeWebView();
                }

            }
            );
        }
        View view4 = hasViews.findViewById(R.id.btnTitleLeft);
        if (view4 != null) {
            view4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WebViewActivity_.this.backToHome();
                }

            }
            );
        }
        // Runs last, after the views and listeners are ready, and starts the WebView setup and
        // first page load.
        init();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // These keys must match the ones written by WebViewIntentBuilder. A missing key keeps
            // the field's default: an empty loadUrl, which means the default URL, or onlyWifi set
            // to false.
            if (extras_.containsKey("mLoadUrl")) {
                loadUrl = extras_.getString("mLoadUrl");
            }
            if (extras_.containsKey("isOnlyWifi")) {
                onlyWifi = extras_.getBoolean("isOnlyWifi");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent refreshes loadUrl and onlyWifi, but nothing here reloads the page or
        // changes the Wi-Fi binding already made.
        super.setIntent(newIntent);
        injectExtras();
    }

    @Subscribe
    @Override
    public void wifiConnectionChange(WifiInfoEvent event) {
        super.wifiConnectionChange(event);
    }

    @Subscribe
    @Override
    public void GPRSchange(GprsChangeEvent event) {
        super.GPRSchange(event);
    }

    @Subscribe
    @Override
    public void wifiDisabled(WifiDisabledEvent event) {
        super.wifiDisabled(event);
    }

    @Subscribe
    @Override
    public void wifiEnable(WifiEnabledEvent event) {
        super.wifiEnable(event);
    }

    public static class WebViewIntentBuilder {

        private Context context;
        private final Intent intent;

        public WebViewIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, WebViewActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

        /**
         * Example: builder(ctx).withLoadUrl(url).withOnlyWifi(true).start() launches this class
         * with both extras set.
         */
        public WebViewActivity_.WebViewIntentBuilder withLoadUrl(String loadUrl) {
            intent.putExtra("mLoadUrl", loadUrl);
            return this;
        }

        public WebViewActivity_.WebViewIntentBuilder withOnlyWifi(boolean onlyWifi) {
            intent.putExtra("isOnlyWifi", onlyWifi);
            return this;
        }

    }

}
