/*
 * Works through a list of candidate networks one at a time, with a fresh WifiConnectPresenter per
 * try. initViews builds the list, starts a once-a-second redraw and calls connectNext. Each
 * failure callback marks the current row and posts connectNext again; success or an exhausted list
 * ends the activity. current, items and the handler are shared by all these steps, and the handler
 * is cleared on success and on destroy.
 */
package com.lanrolin.activities;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.wificonnect.BaseConnectActivity;
import com.lanrolin.activities.wificonnect.WifiConnectPresenter;
import com.lanrolin.adapter.FeelLuckAdapter;
import com.lanrolin.db.MyWifi;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.model.WifiItemModel;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * "Feel lucky", opened from the password screen when the password of ssid is unknown: tries the
 * free networks around (open, saved or with a stored password), strongest first, one after the
 * other, and returns RESULT_OK once one is connected and checked.
 * Row states of FeelLuckAdapter: 0 waiting, 1 not free (refused or no connection), 2 connecting,
 * 3 out of range.
 */
public class FeelLuckyActivity extends BaseConnectActivity implements FeelLuckAdapter.FeelLuckListener {
    private static final String TAG = "FeelLuckyActivity";

    /** Assigned by FeelLuckyActivity_ from the layout and the "ssid" extra. */
    TextView titleView;
    ListView listView;
    String ssid;

    private FeelLuckAdapter adapter;
    private final List<WifiItemModel> items = new ArrayList<WifiItemModel>();
    /**
     * Index of the row being tried; starts at -1 so the first connectNext moves to 0.
     */
    private int current = -1;
    private long startTime;
    private long itemStartTime;
    private final Handler handler = new Handler();
    /**
     * Re-runs the adapter's row binding every second and reposts itself until the handler's
     * callbacks are removed.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Posted rather than called, so the presenter whose callback reported the failure returns
     * before connectNext calls its onExit.
     */
    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            connectNext();
        }
    };

    void initViews() {
        titleView.setText(getString(R.string.wifipwd_feel_lucky));
        // The adapter must exist before loadFreeWifis, which hands it the list.
        adapter = new FeelLuckAdapter(this);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        loadFreeWifis();
        FlurryTracker.logEventWithType("wifi_feel_lucky_page", "" + items.size());
        startTime = System.currentTimeMillis();
        handler.post(ticker);
        // With an empty list this first call already shows the toast and finishes.
        connectNext();
    }

    private void loadFreeWifis() {
        WifiManagerHelper helper = WifiManagerHelper.getInstance(this);
        // The saved-config map is rebuilt before containsConfig reads it below.
        helper.rebuildConfigMap();
        List<ScanResult> results = helper.getScanResults();
        List<String> seen = new ArrayList<String>();
        if (results != null) {
            CommUtil.sortScanResultsByLevel(results);
            for (ScanResult r : results) {
                String name = CommUtil.formatSsid(r.SSID);
                // Skips blank names, names already seen and the target ssid, so after sorting only
                // the first result of each name is kept.
                if (TextUtils.isEmpty(name) || seen.contains(name) || CommUtil.isSameSsid(name, ssid)) {
                    continue;
                }
                seen.add(name);
                if (!WifiManagerHelper.isRequirePassword(r.capabilities) || helper.containsConfig(r.SSID, r.capabilities)
                        || hasStoredPassword(r)) {
                    // Each kept row starts in the waiting state with the signal level of that
                    // result.
                    items.add(new WifiItemModel(r, 0, WifiManagerHelper.getSignalLevel(r.level)));
                }
            }
        }
        adapter.setItems(items, true);
    }

    private boolean hasStoredPassword(ScanResult r) {
        MyWifi stored = WifiDatabaseHelper.getInstance(this).getExistWifi(r.BSSID, r.SSID);
        // True only when a record matches both BSSID and SSID and its password is not empty.
        return stored != null && !TextUtils.isEmpty(CommUtil.getPwd(stored));
    }

    private void connectNext() {
        current++;
        // Trace with two rows: -1 becomes 0 and row 0 is tried; a failure makes it 1 and row 1 is
        // tried; another makes it 2, which equals the size, so the ticker stops and the activity
        // finishes.
        if (current >= items.size()) {
            handler.removeCallbacks(ticker);
            ToastUtil.showToast(this, getString(R.string.fl_list_none));
            finish();
            return;
        }
        WifiInfoModel model = new WifiInfoModel();
        model.setScanResult(items.get(current).getScanResult());
        Intent intent = new Intent().putExtra("WIFI_MODEL", model).putExtra("CLICK_TYPE", 0);
        // The previous presenter exits before it is replaced; this also runs on the first try, so
        // connectPresenter must already be set by then.
        connectPresenter.onExit();
        connectPresenter = new WifiConnectPresenter(this, this, intent);
        setState(2);
        itemStartTime = System.currentTimeMillis();
        Logger.info(TAG, "try " + connectPresenter.ssid);
        connectPresenter.connect();
    }

    private void setState(int state) {
        WifiItemModel item = items.get(current);
        // The row is replaced by a new model that keeps the scan result and signal level, and the
        // whole list is resent to the adapter.
        items.set(current, new WifiItemModel(item.getScanResult(), state, item.getSignalLevel()));
        adapter.setItems(items, true);
    }

    private void skip(int state) {
        setState(state);
        handler.post(nextTask);
    }

    @Override
    public void onConnectFailed() {
        skip(1);
    }

    @Override
    public void onTimeout() {
        skip(1);
    }

    @Override
    public void onWifiLost() {
        skip(3);
    }

    @Override
    public void onSecurityChecked() {
        // Removing every callback stops the ticker and any pending connectNext, so no further try
        // starts after success.
        handler.removeCallbacksAndMessages(null);
        FlurryTracker.logEvent("wifi_feel_lucky_connected");
        setResult(RESULT_OK);
        finish();
    }

    void onCancelClick() {
        finish();
    }

    @Override
    public void updateProgress(ProgressBar progressBar, TextView timeText) {
        // Elapsed time is capped at CONNECT_TIMEOUT so the bar stops at its maximum, and it is
        // multiplied before dividing to keep precision: half the timeout on a bar with max 100
        // gives 50, and 2500 ms shows as 2s.
        long elapsed = Math.min(System.currentTimeMillis() - itemStartTime, WifiConnectPresenter.CONNECT_TIMEOUT);
        progressBar.setProgress((int) (elapsed * progressBar.getMax() / WifiConnectPresenter.CONNECT_TIMEOUT));
        timeText.setText(elapsed / 1000 + "s");
    }

    @Override
    public void updateTime(TextView totalTime, int position, int progress) {
        totalTime.setText((System.currentTimeMillis() - startTime) / 1000 + "s");
    }

    @Override
    protected void onDestroy() {
        // Pending ticks and tries are removed before the presenter exits, so none of them runs
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        connectPresenter.onExit();
        super.onDestroy();
    }
}
