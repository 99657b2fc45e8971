/*
 * Guides the user through granting VPN permission. The next button asks the system for consent.
 * Once consent is granted, the activity cancels a notification, marks the guide as shown and
 * finishes with RESULT_OK. Grant, refusal and close are each logged as success or fail. Time on
 * the page is tracked from resume to pause.
 */
package com.lanrolin.activities.vpn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.text.Html;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.NotificationHelper;

public class VpnPrepareActivity extends BaseActivity {

    TextView nextButton;

    TextView contentView;

    /**
     * Needs contentView and nextButton to be bound first; the subclass calls this right after
     * binding them.
     */
    void showContent() {
        contentView.setText(Html.fromHtml(getString(R.string.vpn_prepare_content)));
        nextButton.setEnabled(true);
        nextButton.setText(R.string.next_step);
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEvent("ds_newuser_vpn_page");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryTracker.logTimedEvent("ds_newuser_vpn_page");
    }

    void onCloseClicked() {
        FlurryTracker.logEventWithType("ds_newuser_vpn_access", "fail");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void startVpnPermission() {
        // VpnService.prepare returns null when consent is already granted, so the grant path runs
        // at once with no dialog. Otherwise the returned intent opens the system consent screen
        // under request code 0, which onActivityResult checks.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            // the user hasn't granted the app VPN permission.
            try {
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            onVpnGranted();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (result == RESULT_OK && request == 0) {
            FlurryTracker.logEventWithType("ds_newuser_vpn_access", "success");
            onVpnGranted();
        } else {
            FlurryTracker.logEventWithType("ds_newuser_vpn_access", "fail");
        }
    }

    private void completeSetup() {
        NotificationHelper.getInstance(this).cancelNotification(104);
        AppPreferences.markGuideShown(this);
    }

    private void onVpnGranted() {
        completeSetup();
        setResult(RESULT_OK);
        finish();
    }

}
