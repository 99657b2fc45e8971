/*
 * Shows a static user-manual screen with a title and a back button that finishes it, timing the
 * page visit in analytics between resume and pause.
 */
package com.lanrolin.activities.vpn;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.utils.FlurryTracker;

public class UserManualActivity extends BaseActivity {
	TextView titleView;
	
	ImageView backButton;
	
	// Called once the views have been bound.
	void initViews() {
		titleView.setText(R.string.usermanual_title);
		setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The timed event starts after super.onResume and ends before super.onPause, so it spans
        // the period the screen is in the foreground.
        FlurryTracker.logTimedEvent("ds_faq_page");
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEvent("ds_faq_page");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
