/*
 * Shows a support popup for one of three cases chosen by the "support_type" extra, with matching
 * content and button text. Each case gets its own analytics events: a timed event while resumed,
 * click events for the two buttons, and a close event if the popup is destroyed without either
 * button being pressed. The actionTaken flag links the buttons to onDestroy so that close is not
 * logged after a click.
 */
package com.lanrolin.activities;

import android.content.Intent;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.userservice.UserServiceActivity_;
import com.lanrolin.utils.FlurryTracker;

public class UserSupportActivity extends BaseActivity {
    TextView contentView;
    TextView actionButton;
    TextView hintView;

    /**
     * Set from the intent in bindSupportContent and read by every callback below. Values outside 0
     * to 2 match no case.
     */
    private int supportType = 0;
    /**
     * Set by either button before it finishes the screen, so onDestroy can tell a button exit from
     * any other exit.
     */
    private boolean actionTaken = false;

    /**
     * A missing extra gives 0, the no-signal case. Other unknown values leave the texts as the
     * layout sets them.
     */
    void bindSupportContent() {
        supportType = getIntent().getIntExtra("support_type", 0);
        switch (supportType) {
            case 0:
                contentView.setText(R.string.support_content_no_signal);
                actionButton.setText(R.string.report_location);
                break;
            case 1:
                contentView.setText(R.string.support_content_time_out);
                actionButton.setText(R.string.support_got_it);
                break;

            case 2:
                contentView.setText(R.string.support_content_un_verify);
                actionButton.setText(R.string.support_got_it);
                break;
        }
    }

    /**
     * Case 0 opens the report-success screen and returns RESULT_OK to the caller. Cases 1 and 2
     * only close. An unknown type sets the flag but leaves the popup open.
     */
    void onGotItClicked() {
        actionTaken = true;
        switch (supportType) {
            case 0:
                FlurryTracker.logEventWithType("wifi_popup_nowifi_click", "got");
                startActivity(new Intent(this, ReportSuccessActivity_.class));
                setResult(RESULT_OK);
                finish();
                break;
            case 1:
                FlurryTracker.logEventWithType("wifi_popup_timeout_click", "got");
                finish();
                break;
            case 2:
                FlurryTracker.logEventWithType("wifi_popup_internet_disabled_click", "got");
                finish();
                break;
        }

    }

    /**
     * Always opens the user-service screen and closes this one; the click is logged only for types
     * 0 to 2.
     */
    void onContactClicked() {
        actionTaken = true;
        switch (supportType) {
            case 0:
                FlurryTracker.logEventWithType("wifi_popup_nowifi_click", "contact");
                break;
            case 1:
                FlurryTracker.logEventWithType("wifi_popup_timeout_click", "contact");
                break;
            case 2:
                FlurryTracker.logEventWithType("wifi_popup_internet_disabled_click", "contact");
                break;
        }
        UserServiceActivity_.createBuilder(this).start();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each case starts a timed event that onPause ends, so one event covers each visible
        // period.
        switch (supportType) {
            case 0:
                FlurryTracker.logTimedEvent("wifi_popup_nowifi");
                break;
            case 1:
                FlurryTracker.logTimedEvent("wifi_popup_timeout");
                break;
            case 2:
                FlurryTracker.logTimedEvent("wifi_popup_internet_disabled");
                break;
        }
    }

    @Override
    protected void onPause() {
        switch (supportType) {
            case 0:
                FlurryTracker.endTimedEvent("wifi_popup_nowifi");
                break;
            case 1:
                FlurryTracker.endTimedEvent("wifi_popup_timeout");
                break;
            case 2:
                FlurryTracker.endTimedEvent("wifi_popup_internet_disabled");
                break;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Logs the close event only when neither button was used, for example after a back press.
        if (!actionTaken) {
            switch (supportType) {
                case 0:
                    FlurryTracker.logEvent("wifi_popup_nowifi_close");
                    break;
                case 1:
                    FlurryTracker.logEvent("wifi_popup_timeout_close");
                    break;
                case 2:
                    FlurryTracker.logEvent("wifi_popup_internet_disabled_close");
                    break;
            }
        }
        super.onDestroy();

    }
}
