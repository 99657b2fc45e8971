/*
 * Shows a report-success page that can finish right away or after a 2000 ms delay, and times each
 * visible stretch with a FlurryTracker event.
 */
package com.lanrolin.activities;

import android.os.Handler;

import com.lanrolin.utils.FlurryTracker;

public class ReportSuccessActivity extends BaseActivity {

    private  Handler handler=new Handler();
     void finishDelayed(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },2000);
    }

    void closeNow(){
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing all pending callbacks (null token) keeps a delayed finish from running after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryTracker.logTimedEvent("wifi_popup_report_success");
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEvent("wifi_popup_report_success");
        super.onPause();
    }
}
