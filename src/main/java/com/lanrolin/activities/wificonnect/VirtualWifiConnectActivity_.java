/*
 * Binds VirtualWifiConnectActivity to its layout and lets a support fragment launch it for a
 * result. onCreate installs this instance's OnViewChangedNotifier, registers itself as the
 * listener, runs the base onCreate and then sets the layout. Setting the layout triggers
 * onViewChanged, which copies five views into inherited fields, wires three click handlers and
 * calls initView last. IntentBuilder, returned by intent(Fragment), holds an explicit Intent for
 * this class and starts it through the fragment.
 */
package com.lanrolin.activities.wificonnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.views.CheckSecurityView3;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VirtualWifiConnectActivity_ extends VirtualWifiConnectActivity implements HasViews, OnViewChangedListener {
    /**
     * Notifier owned by this activity; setContentView reaches onViewChanged through it only
     * because injectDependencies registers this activity while this notifier is the active one.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in viewHelper makes the static registerOnViewChangedListener call in
        // injectDependencies attach to this instance's notifier; the previous notifier is put back
        // once the base onCreate has run.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // The layout is set after super.onCreate, so the base onCreate runs before any bound field
        // is assigned; onViewChanged and initView both follow from this call.
        setContentView(R.layout.activity_virtual_wifi_connect);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    /**
     * Each setContentView overload notifies after the base call, so the fields are rebound against
     * the new content every time the content is replaced.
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

    public static IntentBuilder intent(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    /**
     * 4 is KeyEvent.KEYCODE_BACK. The framework dispatches onBackPressed itself only from API
     * level 5, so on older versions the first, non-repeated press calls it here; the event still
     * goes on to super.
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
        // The close icon is stored as resultImage and also gets the onDismissClick click handler
        // below.
        this.resultImage = (ImageView) hasViews.findViewById(R.id.ivPopClose);
        this.contentText = (TextView) hasViews.findViewById(R.id.tvConnectFail);
        this.securityView = (CheckSecurityView3) hasViews.findViewById(R.id.vCheckSecurity);
        this.resultLayout = (RelativeLayout) hasViews.findViewById(R.id.rlWifiConnectFail);
        this.connectingLayout = (RelativeLayout) hasViews.findViewById(R.id.rlWifiConnect);
        // tvTurnToMap gets a listener but no field; when findViewById returns null for an id, that
        // listener is simply not attached.
        View view = hasViews.findViewById(R.id.tvTurnToMap);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VirtualWifiConnectActivity_.this.onConfirmClick();
                }
            });
        }
        view = hasViews.findViewById(R.id.ivPopClose);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VirtualWifiConnectActivity_.this.onDismissClick();
                }
            });
        }
        view = hasViews.findViewById(R.id.tvConnectingCancel);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VirtualWifiConnectActivity_.this.closePage();
                }
            });
        }
        // initView runs only after all five fields above are assigned, so it can use them.
        initView();
    }

    /**
     * Builds an explicit Intent for this activity and starts it from the fragment it was created
     * with.
     */
    public static class IntentBuilder {
        private android.app.Fragment fragment;
        private Fragment supportFragment;
        private Context context;
        private final Intent intent;

        public IntentBuilder(Fragment supportFragment) {
            this.supportFragment = supportFragment;
            // The fragment must be attached here, because its host activity is the Context the
            // Intent is built from.
            context = supportFragment.getActivity();
            intent = new Intent(context, VirtualWifiConnectActivity_.class);
        }

        /**
         * With the builder made from a support fragment, the start goes through that fragment, so
         * the result reaches the fragment's onActivityResult; the support library requires
         * requestCode to fit in the lower 16 bits.
         */
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
