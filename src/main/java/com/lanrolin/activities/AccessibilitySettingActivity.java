/*
 * Shows a transparent guide page with HTML-formatted tip text and an OK button that closes it with
 * a fade-out. Each resume starts a timed tracking event keyed by the caller's position extra, and
 * each pause ends it.
 */
package com.lanrolin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.FlurryTracker;

public class AccessibilitySettingActivity extends Activity {

    String pagePosition = "auto_page_step2";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme is set before setContentView so the layout is inflated with the transparent
        // style.
        setTheme(R.style.Transparent);
        setContentView(R.layout.activity_accessilibity_setting);
        TextView tvTips = (TextView) findViewById(R.id.ivFwpTips);
        tvTips.setText(Html.fromHtml(getString(R.string.fwp_floating_layer_guide_permission)));

        findViewById(R.id.iv_setting_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryTracker.logEvent("auto_page_acc_click_button");
                finish();
                overridePendingTransition(0, R.anim.alpha_out);
            }
        });

        // The default value is replaced by whatever the starting intent carries under the key
        // position.
        pagePosition = getIntent().getStringExtra("position");

    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryTracker.logTimedEventWithPosition("auto_page_acc", pagePosition);
        // Applying the fade on each resume gives the page a fade-in whenever it appears.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEventWithPosition("auto_page_acc", pagePosition);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.alpha_out);
    }

}
