/*
 * Subclass that supplies SystemPwdActivity with its extras, views and click handlers through
 * AndroidAnnotations helpers. onCreate reads the ssid and wifiInfoModel extras before
 * super.onCreate, then sets the layout. Each setContentView notifies onViewChanged, which finds
 * the views, binds cancel and connect, and calls onPageShown. That order matters because
 * onPageShown reads both the extras and the views. IntentBuilder writes the same extra keys that
 * readExtras looks for.
 */
package com.lanrolin.activities.wificonnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.WifiInfoModel;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SystemPwdActivity_
        extends SystemPwdActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped for this instance's helper only around super.onCreate and
        // restored afterwards; injectExtras_ registers this activity as a listener during that
        // window.
        OnViewChangedNotifier previousApplicationAnnotationFactory = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousApplicationAnnotationFactory);
        // Setting the layout triggers onViewChanged, so onPageShown runs inside onCreate, after
        // the extras have been read.
        setContentView(R.layout.activity_system_pwd);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the helper, which leads to onViewChanged binding
        // views to the new content.
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    public static SystemPwdActivity_.IntentBuilder builder(Context context) {
        return new SystemPwdActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first press of the back key (code 4) calls onBackPressed; the key is
        // still passed on to the superclass either way.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == 4
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.findViewById(R.id.tvTitle);
        connectButton = (TextView) hasViews.findViewById(R.id.tvConnect);
        pwdInput = (EditText) hasViews.findViewById(R.id.edWifiEnterPwd);
        showPwdCheck = (CheckBox) hasViews.findViewById(R.id.cbShowPwd);
        // The click targets are looked up separately and skipped when absent; tvConnect is found
        // twice, once as connectButton and once to bind its click.
        View view_tvCancel = hasViews.findViewById(R.id.tvCancel);
        if (view_tvCancel != null) {
            view_tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClick();
                }
            });
        }
        View view_tvConnect = hasViews.findViewById(R.id.tvConnect);
        if (view_tvConnect != null) {
            view_tvConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onConnectClick();
                }
            });
        }
        // Called last because it fills and wires the views found above.
        onPageShown();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        // Keys missing from the extras leave the fields as they were, so a missing ssid stays null
        // on first launch.
        if (extras_!= null) {
            if (extras_.containsKey("ssid")) {
                ssid = extras_.getString("ssid");
            }
            if (extras_.containsKey("wifiInfoModel")) {
                wifiInfo = (WifiInfoModel) extras_.getParcelable("wifiInfoModel");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent replaces the stored one and its extras are read again; only the keys it
        // holds overwrite ssid and wifiInfo.
        super.setIntent(newIntent);
        readExtras();
    }

    /**
     * Targets this subclass rather than the base class, so the injection above runs; start
     * launches it without asking for a result.
     */
    public static class IntentBuilder {

        private Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, SystemPwdActivity_.class);
        }

        public SystemPwdActivity_.IntentBuilder setFlags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        public SystemPwdActivity_.IntentBuilder withSsid(String ssid) {
            intent.putExtra("ssid", ssid);
            return this;
        }

        public SystemPwdActivity_.IntentBuilder withWifiInfo(WifiInfoModel wifiInfo) {
            intent.putExtra("wifiInfoModel", wifiInfo);
            return this;
        }

    }

}
