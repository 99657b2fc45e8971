/*
 * Shows how many apps are blocked, cancels a notification, marks the guide as shown and closes
 * itself three seconds later.
 */
package com.lanrolin.activities.vpn;

import android.os.Handler;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.NotificationHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;

public class VpnSuccessActivity extends BaseActivity {

    TextView resultView;

    void showResult() {
        resultView.setText(getString(R.string.vpn_prepare_success,
                WifiDatabaseHelper.getInstance(this).getBlockedApps().size()));
        NotificationHelper.getInstance(this).cancelNotification(104);
        AppPreferences.markGuideShown(this);
        // The Handler is created on the calling thread, which is the UI thread via onViewChanged,
        // so finish runs there after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
