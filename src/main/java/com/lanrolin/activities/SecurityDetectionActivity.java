/*
 * Screen that runs a timed "security check" on the Wi-Fi network the device is connected to. A
 * Handler drives it: message 0 starts the radar animation, and message 1 adds 1 to progress every
 * 90 ms up to 100, changing the tip text at set steps. Message 2 then shows the success layout and
 * stores the network as safe in the Wi-Fi database. Connection events call refreshConnection,
 * which picks the scanning, success or unconnected layout; losing the connection resets progress.
 * scanFinished decides whether the activity returns RESULT_OK when it closes.
 */
package com.lanrolin.activities;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.views.RadarView;

public class SecurityDetectionActivity extends BaseActivity {

    /**
     * These views are assigned from the layout before setUp is called; the methods below use them
     * without null checks.
     */
    LinearLayout successLayout;

    RelativeLayout scanningLayout;

    RelativeLayout unconnectedLayout;

    TextView ssidText;

    TextView titleText;

    ImageView backButton;

    RadarView radarView;

    /**
     * Scan percentage, 0 to 100; it is reset to 0 when the connection is lost.
     */
    private int progress;
    private WifiManagerHelper wifiHelper;

    // what: 0 = start radar, 1 = advance progress, 2 = show result
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startRadar();
                    break;
                case 1:
                    advanceProgress();
                    break;
                case 2:
                    showSuccess();

                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Set once progress has reached 100. After that a reconnect shows the success layout instead
     * of scanning again, and closing returns RESULT_OK.
     */
    private boolean scanFinished = false;

    private String ssid = "";
    private String bssid = "";

    void finishWithResult() {
        // Before the scan completes no result is set, so the caller receives the default cancelled
        // result.
        if (scanFinished) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is handled on key release and consumed, so it goes through the same result logic as
        // the title-bar and home buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    void setUp() {
        initAll();
    }

    private void initAll() {
        // initState has to run first, because refreshConnection inside refreshState uses
        // wifiHelper.
        initState();
        refreshState();
        setUpListeners();
        setUpAnimations();
    }


    private void setUpListeners() {
    }

    private void setUpAnimations() {

    }

    private void showSuccess() {
        radarView.clearAnimation();
        showSuccessLayout();

        // The result is stored for the bssid and ssid captured at the last refreshConnection,
        // keyed by bssid and ssid through insertOrReplaceSignalCheck.
        saveSecurityResult(this.bssid, this.ssid, true);
        YoYo.with(Techniques.FadeIn).duration(700).playOn(successLayout);
    }

    private void saveSecurityResult(String bssid, String ssid, boolean isSafe) {
        Logger.debug("SecurityDetectionActivity", " security bssid = " + bssid + "  ssid = " + ssid);
        WifiDatabaseHelper.getInstance(this).insertOrReplaceSignalCheck(bssid, ssid, isSafe);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all pending steps, so no scan tick or success step touches the views after the
        // activity is destroyed.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    private void advanceProgress() {
        // Each call below 100 schedules the next one, making a self-repeating loop. With message 1
        // first sent at 600 ms, progress reaches 100 at about 600 + 99 × 90 = 9510 ms. The next
        // tick, at about 9600 ms, marks the scan finished and schedules the success step for about
        // 10300 ms.
        if (progress < 100) {
            progress++;
            radarView.setContent("" + progress);
            handler.sendEmptyMessageDelayed(1, 90);
            refreshProgress();
        } else {
            scanFinished = true;
            // Records the current ssid in preferences when the count completes, before the success
            // step runs.
            AppPreferences.setSecurityDetection(this, ssid);
            radarView.setContent("" + progress);
            handler.sendEmptyMessageDelayed(2, 700);
        }

    }

    private void refreshProgress() {
        showStatusText();
    }

    private void showStatusText() {
        // Exact matches only, so each tip appears once, when progress passes 1, 20, 40 and 70;
        // only the first passes true to setTipText.
        if (progress == 1) {
            radarView.setTipText(getString(R.string.security_detection_1), true);
        } else if (progress == 20) {
            radarView.setTipText(getString(R.string.security_detection_2), false);
        } else if (progress == 40) {
            radarView.setTipText(getString(R.string.security_detection_3), false);
        } else if (progress == 70) {
            radarView.setTipText(getString(R.string.security_detection_4), false);
        }
    }


    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiEvent) {
        Logger.info("SecurityDetectionActivity", " wifiConnectionChange is_connect = " + wifiEvent.getConnectionState());
        refreshConnection();
    }

    private void refreshState() {
        setUpTitleBar();
        refreshConnection();
    }

    private void refreshConnection() {
        if (wifiHelper.isWifiConnected()) {
            // Strips the quotes from the SSID, so "\"Home\"" becomes Home.
            ssid = wifiHelper.getConnectedSsid().replace("\"", "");
            bssid = wifiHelper.getConnectedBssid();
            ssidText.setText(CommUtil.formatSsid(ssid));
            if (!scanFinished) {
                showScanningLayout();
                // A scan already counting (message 1 pending) goes on; a second count would run
                // alongside it and save the result twice.
                if (!handler.hasMessages(1)) {
                    startProgressMessages();
                }
            } else {
                showSuccessLayout();
            }
        } else {
            // Disconnecting at any stage, even after success, shows the unconnected layout;
            // scanFinished is left as it is.
            showUnconnectedLayout();
        }
    }

    private void showSuccessLayout() {
        scanningLayout.setVisibility(View.GONE);
        unconnectedLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
    }

    private void showUnconnectedLayout() {
        // Resetting progress and removing pending ticks means a later reconnect restarts the count
        // from 0.
        progress = 0;
        radarView.setContent("" + progress);
        radarView.setTipText("", false);
        radarView.clearAnimation();
        handler.removeMessages(1);
        scanningLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        unconnectedLayout.setVisibility(View.VISIBLE);

    }

    private void showScanningLayout() {
        scanningLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        unconnectedLayout.setVisibility(View.GONE);
    }

    private void setUpTitleBar() {
        setTextFromRes(titleText, R.string.security_detection_title);
        setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    private void startProgressMessages() {
        // The radar starts at 500 ms and the first progress tick follows at 600 ms.
        handler.sendEmptyMessageDelayed(0, 500);
        handler.sendEmptyMessageDelayed(1, 600);
    }


    private void startRadar() {
        radarView.startScan(new RadarView.ScanListener() {
            @Override
            public void onScanEnd() {

            }
        });
    }

    private void initState() {
        // The helper is fetched once here and reused by every refreshConnection call.
        wifiHelper = WifiManagerHelper.getInstance(this);
        progress = 0;
    }

}
