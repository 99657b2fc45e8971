/*
 * Screen that plays a security-check animation, then shows a result panel with confirm and dismiss
 * actions. initView fills the text and starts the animation. When the check finishes, its listener
 * swaps the connecting layout for the result layout, starts a timed analytics event and marks the
 * screen as shown in preferences. Confirming returns RESULT_OK with the launching intent, and
 * every close fades out through the finish override.
 */
package com.lanrolin.activities.wificonnect;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.views.CheckSecurityView3;

/**
 * 虚假连接
 */
public class VirtualWifiConnectActivity extends BaseActivity {
    private final String tag = VirtualWifiConnectActivity.class.getSimpleName();
    private Context activityContext;

    CheckSecurityView3 securityView;
    RelativeLayout connectingLayout, resultLayout;
    TextView contentText;
    ImageView resultImage;

    /**
     * Posts the animation steps; onDestroy clears it and sets it to null.
     */
    private Handler _handler = new Handler();

    void closePage() {
        finish();
    }

    public void onDismissClick() {
        finish();
    }

    public void onConfirmClick() {
        FlurryTracker.logEvent("wifi_fakewifi_click_map");
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void finish() {
        // Applies to every close path, including confirm, dismiss and closePage, so each one ends
        // with the fade-out.
        super.finish();
        overridePendingTransition(0, R.anim.alpha_out);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void initView() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activityContext = this;
        contentText.setText(Html.fromHtml(getString(R.string.virtual_content)));

        FlurryTracker.logEvent("wifi_fakewifi_connect_page");

        startCheckAnimation();
    }

    /**
     * start check wifi
     */
    private void startCheckAnimation() {
        securityView.setVisibility(View.VISIBLE);
        securityView.startCheck(new CheckSecurityView3.CheckListener() {
            @Override
            public void onCheckResult(int result, String desc) {
                connectingLayout.setVisibility(View.GONE);
                FlurryTracker.logTimedEvent("wifi_fakewifi_map_page");

                resultImage.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);

                // Uses activityContext, so initView must have run before the check reports back.
                AppPreferences.markVirtualFreeShowed(activityContext);
            }
        });

        // Position steps: 7 at once, 8 after 200 ms, 9 after 400 ms and 6 after 4400 ms in total,
        // each step posted from the one before.
        securityView.setCheckSecurityPosition(7);
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                securityView.setCheckSecurityPosition(8);
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        securityView.setCheckSecurityPosition(9);
                        _handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                securityView.setCheckSecurityPosition(6);
                            }
                        }, 4000);
                    }
                }, 200);
            }
        }, 200);
    }


    @Override
    protected void onDestroy() {
        if (_handler != null) {
            // Removing all callbacks stops any step not yet run from touching the view after
            // destroy.
            _handler.removeCallbacksAndMessages(null);
            _handler = null;
        }

        // The result layout becomes visible only in the check listener, which also starts the
        // timed event, so the event is ended only if it was started.
        if (resultLayout.getVisibility() == View.VISIBLE) {
            FlurryTracker.endTimedEvent("wifi_fakewifi_map_page");
            FlurryTracker.logEvent("wifi_fakewifi_map_shut");
        }
        super.onDestroy();
    }
}
