/*
 * Connects H5Activity to its layout through the androidannotations view-change notifier. onCreate
 * reads the intent extras, runs the parent onCreate and then sets the layout. Setting the layout
 * triggers onViewChanged, which looks up the views, attaches the intro click listener and calls
 * init. The mLoadUrl extra becomes initialUrl both at creation and whenever setIntent replaces the
 * intent. H5IntentBuilder builds the intent that opens this class.
 */
package com.lanrolin.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.otto.model.DownloadEvent;
import com.lanrolin.otto.model.WifiInfoEvent;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class H5Activity_ extends H5Activity
        implements HasViews, OnViewChangedListener {

    /**
     * Owned by this activity; the setContentView overrides use it to reach onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in before init_ so the listener registers with it, and the
        // previous notifier is restored afterwards so other registrations are untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged and therefore init, so none of the views
        // exist before this call.
        setContentView(R.layout.activity_h5);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readExtras();
    }

    /**
     * All three setContentView overloads notify listeners, so onViewChanged runs whichever way the
     * content is set.
     */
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

    public static H5Activity_.H5IntentBuilder createIntentBuilder(Context context) {
        return new H5Activity_.H5IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first back key-down with repeat count 0 is turned into onBackPressed;
        // default handling still follows in every case.
        if (((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)) && (event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Assigns every view field before calling init, which needs them all. A tap anywhere on the
     * intro overlay hides it and saves the flag.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        wvH5 = ((WebView) hasViews.findViewById(R.id.wvH5));
        rlDownloadOverlay = ((RelativeLayout) hasViews.findViewById(R.id.rlDownloadOverlay));
        tvWebViewLoading = ((TextView) hasViews.findViewById(R.id.tvWebViewLoading));
        ivHoverH5 = ((ImageView) hasViews.findViewById(R.id.ivHoverH5));
        ryH5Page = ((RelativeLayout) hasViews.findViewById(R.id.ryH5Page));
        tvDownloadOverlay = ((TextView) hasViews.findViewById(R.id.tvDownloadOverlay));
        rlH5Intro = ((RelativeLayout) hasViews.findViewById(R.id.rlH5Intro));
        View view_rlH5Intro = hasViews.findViewById(R.id.rlH5Intro);
        // If the layout has no intro view, the listener is skipped, and rlH5Intro above is null as
        // well.
        if (view_rlH5Intro != null) {
            view_rlH5Intro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideIntro();
                }
            });
        }
        init();
    }

    /**
     * initialUrl is left unchanged when there are no extras or no mLoadUrl key. A key present with
     * a null value sets it to null, which loadHomePage treats as empty.
     */
    private void readExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mLoadUrl")) {
                initialUrl = extras_.getString("mLoadUrl");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps initialUrl in step with the newest intent, although loadHomePage only reads it
        // during init and from outside callers.
        readExtras();
    }

    @Override
    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent event) {
        super.wifiConnectionChange(event);
    }

    @Override
    @Subscribe
    public void onDownloadChanged(DownloadEvent event) {
        super.onDownloadChanged(event);
    }

    public static class H5IntentBuilder {

        private final Intent intent;
        private Context context;
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public H5IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, H5Activity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

        /**
         * Prefers the support fragment, then the framework fragment, then an Activity context. A
         * plain context cannot receive a result, so it falls back to startActivity and drops the
         * request code.
         */
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

        public H5Activity_.H5IntentBuilder withLoadUrl(String loadUrl) {
            // Stored under mLoadUrl, the same key that readExtras looks up.
            intent.putExtra("mLoadUrl", loadUrl);
            return this;
        }
    }
}
