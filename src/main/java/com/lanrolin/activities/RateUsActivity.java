/*
 * Shows the rate-us page: a title, a tip and a row of stars. A rating of 3 or less leads to the
 * in-app feedback page, and a higher one leads to the app's store listing. RateUsActivity_ fills
 * the view fields and then calls initialize. A success layout appears when one of those pages
 * returns with a qualifying result. The back button and the back key both just finish the
 * activity.
 */
package com.lanrolin.activities;

import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.views.RateUsView;

public class RateUsActivity extends BaseActivity {
    RateUsView starView;

    ImageView backButton;

    TextView titleView;
    TextView tipView;

    LinearLayout successLayout;


    /**
     * Needs every view field already set, because initViews and bindStarListener use them without
     * checks.
     */
    public void initialize() {
        initViews();
        bindStarListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on each resume and ended before super.onPause, so each visible stretch is timed
        // on its own.
        FlurryTracker.logTimedEvent("setting_rateus_page");
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEvent("setting_rateus_page");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        titleView.setText(getString(R.string.rate_us_title));
        setBackButton(backButton, R.mipmap.btn_back,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closePage();
                    }
                });

        tipView.setText(Html.fromHtml(getString(R.string.rate_tip)));

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;

    }

    private void closePage() {

        finish();
    }

    private void bindStarListener() {
        starView.setOnStarClickListener(new RateUsView.OnStarClickListener() {
            @Override
            public void onStarClick(int index) {
                // isFastClick is asked about the star index, not a view id. The tap is handled
                // only when it returns false.
                if (!FastClickUtil.isFastClick(index)) {
                    FlurryTracker.logEvent("setting_rateus_page_click_star");
                    // Ratings of 3 or below open in-app feedback with request code 1. Anything
                    // higher opens the store listing with request code 0. The intent built on the
                    // next line is not used.
                    if (index <= 3) {
                        Intent intent = new Intent(RateUsActivity.this, FeedBackActivity_.class);
                        startActivityForResult(
                                FeedBackActivity_.createBuilder(RateUsActivity.this).fromRateUs(true).source("sb_rateus_page_click_star").get(),
                                1);
                    } else {
                        CommUtil.openAppInMarketForResult(RateUsActivity.this, getPackageName(), 0);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The store return shows the success layout whatever its result code. The feedback return
        // shows it only on RESULT_OK, so backing out of feedback, which gives RESULT_CANCELED,
        // leaves it hidden.
        if (requestCode == 0) {
            Logger.log("RateUsActivity", "REQUEST_CODE_RATE");
            successLayout.setVisibility(View.VISIBLE);
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            successLayout.setVisibility(View.VISIBLE);
        }

    }
}
