/*
 * Loads the per-day usage records through FlowStaticsInteractorImpl and shows them in a list,
 * while timing each visible stretch of the page for analytics.
 */
package com.lanrolin.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.adapter.FlowAdapter;
import com.lanrolin.db.FlowRecord;
import com.lanrolin.interactor.FlowStaticsInteractor;
import com.lanrolin.interactor.FlowStaticsInteractorImpl;
import com.lanrolin.utils.FlurryTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Mobile data used per day, from the flow-monitor records; views are bound by
 * FlowStatisticsActivity_.
 */
public class FlowStatisticsActivity extends BaseActivity implements ItemsListener {

    TextView titleView;

    ImageView backButton;

    ListView flowList;

    /** The screen that opened this one, for page tracking. */
    String pageName;

    /**
     * Made in initViews and stopped in onDestroy, so initViews must have run before the activity
     * is destroyed.
     */
    private FlowStaticsInteractor interactor;

    // Called once the views have been bound.
    void initViews() {
        titleView.setText(R.string.flow_statistics_title);
        setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        interactor = new FlowStaticsInteractorImpl(this);
        // The interactor calls back on its own thread; the list is filled on the main thread.
        interactor.loadFlowStatics(new FlowStaticsInteractor.LoadCallback() {
            @Override
            public void onFlowStaticsLoaded(final List<FlowRecord> flowRecordList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onItemsLoaded(flowRecordList);
                    }
                });
            }

            @Override
            public void onEmpty() {
                // An empty result goes through the same path with an empty list, so the list still
                // gets an adapter.
                onFlowStaticsLoaded(new ArrayList<FlowRecord>());
            }
        });
    }

    @Override
    public void onItemsLoaded(List<FlowRecord> items) {
        // The callback can arrive after the activity is gone; the list is then left untouched.
        if (!isActivityDestroyed()) {
            flowList.setAdapter(new FlowAdapter(this, items));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a timed event under the same name and pageName that onPause ends, so each
        // resume-to-pause stretch is timed once.
        FlurryTracker.logTimedEventWithPosition("dsmain_usage_page", pageName);
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEventWithPosition("dsmain_usage_page", pageName);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        interactor.stop();
        super.onDestroy();
    }
}
