/*
 * Shows a usage-access guide whose HTML text is picked by the "mode" extra: 0 for the speed ball
 * and 1 for the Wi-Fi reminder. An OK button and the back key both close it with a fade-out.
 * Opening the page and tapping OK each log an analytics event.
 */
package com.lanrolin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.FlurryTracker;

public class UsageAccessSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryTracker.logEvent("setting_deskball_acc_page");
        setContentView(R.layout.activity_accessilibity_setting);
        // A missing extra gives 0. Any value other than 0 or 1 leaves the tip text as the layout
        // defines it.
        int type = getIntent().getIntExtra("mode", 0);
        switch (type) {
            // Html.fromHtml renders the markup in the string resource as styled text.
            case 0:
                ((TextView) findViewById(R.id.ivFwpTips)).setText(Html.fromHtml(getString(R.string.setting_usage_guide_permission_speed_ball)));
                break;
            case 1:
                ((TextView) findViewById(R.id.ivFwpTips)).setText(Html.fromHtml(getString(R.string.setting_usage_guide_permission_wifi_reminder)));
                break;
        }
        findViewById(R.id.iv_setting_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryTracker.logEvent("setting_deskball_acc_page_click_button");
                finish();
                overridePendingTransition(0, R.anim.alpha_out);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so coming back to this screen also fades it in.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.alpha_out);
    }
}
