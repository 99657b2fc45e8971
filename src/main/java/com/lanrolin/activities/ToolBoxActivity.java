/*
 * Shows the tool box screen with a titled back bar and two entries: one opens the VPN data-saver
 * screen and the other the hotspot screen. Each tap logs its own analytics event. A timed
 * "toolbox_page" event runs from onResume until onPause, so each visible period is measured
 * separately.
 */
package com.lanrolin.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.vpn.VpnActivity_;
import com.lanrolin.utils.FlurryTracker;

public class ToolBoxActivity extends BaseActivity {
    ImageView backButton;
    TextView titleView;

    /**
     * Expects titleView and backButton to be bound already; the back button only finishes this
     * screen.
     */
    void initTitleBar() {
        titleView.setText(R.string.title_tool_box);
        setBackButton(backButton, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    void openDataSaver() {
        FlurryTracker.logEvent("toolbox_page_click_ds");
        VpnActivity_.createIntentBuilder(this).start();
    }


    void openHotspot() {
        FlurryTracker.logEvent("toolbox_page_click_personal");
        HotspotActivity_.createIntentBuilder(this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryTracker.logTimedEvent("toolbox_page");
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEvent("toolbox_page");
        super.onPause();
    }
}
