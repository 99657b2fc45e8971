/*
 * Subclass that wires SecurityDetectionActivity to its layout. init_ registers this instance for
 * view changes while its own notifier is current during super.onCreate. setContentView with
 * activity_security_detection then fires onViewChanged, which binds the views, links the
 * back-to-home button to finishWithResult and calls setUp. The Otto subscriber method is declared
 * again here with @Subscribe so the bus finds it on this class.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.views.RadarView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SecurityDetectionActivity_
    extends SecurityDetectionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; each setContentView overload calls it once the content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SecurityDetectionActivity_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // Only registrations made in init_ and super.onCreate go to this instance's notifier; the
        // previous notifier is put back straight afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation here fires onViewChanged, which ends in setUp, so the scan logic starts as
        // soon as the layout exists.
        setContentView(R.layout.activity_security_detection);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder adds no extras; the screen reads the connection state itself when it starts.
     */
    public static SecurityDetectionActivity_.IntentBuilder_ intent(Context context) {
        return new SecurityDetectionActivity_.IntentBuilder_(context);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 only the first back event (repeat count 0) maps to onBackPressed; on newer
        // versions back is handled by the superclass onKeyUp.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        // Every view that setUp and refreshConnection touch is assigned here, before setUp is
        // called.
        ssidText = ((TextView) hasViews.findViewById(R.id.tvSecurityDetectionSSID));
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        unconnectedLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlSecurityDetectionUnConnect));
        scanningLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlSecurityDetectionIng));
        titleText = ((TextView) hasViews.findViewById(R.id.tvTitle));
        radarView = ((RadarView) hasViews.findViewById(R.id.rvSecurityDetection));
        successLayout = ((LinearLayout) hasViews.findViewById(R.id.llSecurityDetectionSuccess));
        View view_btnBackToHome = hasViews.findViewById(R.id.btnBackToHome);
        // If the layout lacks btnBackToHome, no listener is attached; the title-bar back button
        // and the back key still close through finishWithResult.
        if (view_btnBackToHome!= null) {
            view_btnBackToHome.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    finishWithResult();
                }

            }
            );
        }
        setUp();
    }

    @Override
    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiEvent) {
        super.wifiConnectionChange(wifiEvent);
    }

    /**
     * Holds the context and an Intent aimed at this class; start launches it with no extras.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SecurityDetectionActivity_.class);
        }

        public void start() {
            context_.startActivity(intent_);
        }

    }

}
