/*
 * Runs a network speed test for the Wi-Fi network the device is connected to and shows the result
 * as a gauge, a live number and a result panel. Setup first reads the SSID, BSSID, signal level
 * and security capabilities. If there is no usable SSID it finishes the screen; otherwise it
 * starts a measurement over the locally stored URL entries and asks the server for a fresh URL
 * list. SpeedMeasureUtil callbacks post messages to uiHandler, which updates the text and the
 * progress and switches to the success view when the test finishes. Each success or failure
 * appends a JSON record to speedLogs, which is uploaded when the user leaves the screen, and a
 * successful speed is also saved as a score for that SSID.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.UrlConfigParser;
import com.lanrolin.model.UrlEntry;
import com.lanrolin.model.api.InitModel;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.DisplayUtil;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.SpeedMeasureUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.http.ReinforcedHttpClient;
import com.lanrolin.views.ArcProgressSpeed;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedMeasureActivity extends BaseActivity {
    /**
     * The view fields are not set here; the subclass's view binding assigns them before
     * initialize() runs, so setup code uses them directly.
     */
    TextView titleText;
    ImageView backButton;
    ImageView titleBgImage;
    TextView ssidText;
    RelativeLayout unconnectedLayout;
    LinearLayout testingLayout;
    TextView testingSpeedText;
    TextView speedUnitText;
    ArcProgressSpeed speedProgress;
    TextView testingText;
    LinearLayout successLayout;
    TextView successSpeedText;
    Button retryButton;
    TextView speedTipText;

    private Context activityContext;
    private final String tag = SpeedMeasureActivity.class.getSimpleName();
    private final int MSG_SPEED = 1, MSG_PROGRESS = 2, MSG_FINISH = 3, MSG_RESERVED = 4, MSG_HAD_DATA = 5; // 测速消息
    /**
     * View states taken by showState; each one sets which of the testing, success and unconnected
     * layouts are visible.
     */
    private final int STATE_TESTING = 1, STATE_SUCCESS = 2, STATE_UNCONNECTED = 3;
    private final int STATUS_OK = 0; // 测速状态： 成功
    private final int STATUS_LOG_UPLOADED = -3; // 测速状态：在日志上传时还没测试成功
    private final int STATUS_FAILED = -2; // 测速状态：失败
    private final int STATUS_INIT = -4; // 测速状态：初始化
    /**
     * The last raw value from onSpeed. It is written from the callback and read by the success
     * view, recordSpeed and every log record.
     */
    private long currentSpeed = 0;
    /**
     * The display pair from CommUtil.formatSpeed: index 0 is the number text and index 1 is the
     * unit text, which showSpeed ends with "ps" and the success view ends with "/S".
     */
    private String[] speedValues;
    /**
     * The last progress value taken from an MSG_PROGRESS message; recordSpeed stores it cut down
     * to an int in the score tag.
     */
    private float currentProgress;
    private int retryCount = 0; // 重试次数
    private JSONArray speedLogs = new JSONArray(); // 网络通讯日志
    /**
     * Set back to STATUS_INIT on each test reset, and set to STATUS_OK or STATUS_FAILED when the
     * success or unconnected view is shown; recordSpeed and uploadSpeedLog branch on it.
     */
    private int speedStatus = STATUS_INIT;
    /**
     * Stays empty until a connected network is read, and while it is empty the scan-result lookup
     * for capabilities is skipped.
     */
    private String bssid = "";
    private WifiInfo connectedWifiInfo;
    private WifiManagerHelper wifiHelper;
    private int rssi;
    private String capabilities;
    private long startTime; // 测速开始时间

    // Handle Speed Update Message
    Handler uiHandler = new Handler() {
        // The Handler is built during field initialisation, so it is tied to the thread that
        // creates the activity; callbacks route view updates through it for that reason.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SPEED:
                    long value = (Long) msg.obj;
                    // Integer division truncates: 204800 or more gives at least 200 and picks
                    // tip6, while for example 150000 / 1024 = 146 picks tip8.
                    if (value / 1024 >= 200) {
                        speedTipText.setText(R.string.speed_measure_tip6);
                    } else {
                        speedTipText.setText(R.string.speed_measure_tip8);
                    }
                    speedValues = CommUtil.formatSpeed(Long.valueOf(value));
                    showSpeed(speedValues);
                    break;

                case MSG_PROGRESS:
                    currentProgress = (Float) msg.obj;
                    // Any progress below 1 is raised to 1, so the gauge never draws empty; for
                    // example 0.4 becomes 1.0, while 37.5 is shown unchanged.
                    if (currentProgress < 1.0f) {
                        speedProgress.setProgress(1.0f);
                    } else {
                        speedProgress.setProgress(currentProgress);
                    }
                    break;

                case MSG_FINISH:
                    // Entering the success view also sets speedStatus to OK and appends a success
                    // log record.
                    showState(STATE_SUCCESS);

                    break;
                case MSG_HAD_DATA:
                    if (testingText != null) {
                        testingText.setText(getResources().getString(R.string.speed_measure_tip7));

                    }
                    break;
                default:
                    break;
            }
        }
    };

    private boolean destroyed2 = false;
    int progressTick = 0;
    /**
     * Each run posts the current tick as a progress value with a 50 ms delay and only then
     * increments it, so successive runs feed 0, 1, 2 and so on; the handler shows 0 as 1.
     */
    TimerTask progressTimerTask = new TimerTask() {

        @Override
        public void run() {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_PROGRESS, Float.valueOf(progressTick)), 50);
            progressTick++;
        }
    };
    String ssid = "";

    void initialize() {
        setup();
    }

    /**
     * The order matters. loadWifiState may call finish() when no SSID is known, and the
     * isFinishing check then stops setup before any view is touched or any test starts. The views
     * must be configured before initSpeedTest, because it calls showState.
     */
    private void setup() {
        initContext();
        loadWifiState();
        if (isFinishing()) {
            return;
        }
        initViews();
        adjustButtonLayout();
        setupListeners();
        initSpeedTest();
    }

    // ********************** Initialization **********************
    private void initContext() {
        activityContext = this;
        destroyed2 = false;
    }

    private void adjustButtonLayout() {
        // adjust retry button POS for only low-resolution screens
        int[] screenPixels = {DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this)};
        // This applies only to a screen of exactly 480x800. It hides the tip text and places a 156
        // dp wide retry button 10 dp below the success panel, centred.
        if (screenPixels[0] == 480 && screenPixels[1] == 800) {
            speedTipText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    CommUtil.dp2px(this, 156), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = CommUtil.dp2px(this, 10);
            params.addRule(RelativeLayout.BELOW, R.id.lySpeedSuccess);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            retryButton.setGravity(Gravity.CENTER);
            retryButton.setLayoutParams(params);
        }
    }

    /**
     * The connection is read only when Wi-Fi reports connected; otherwise ssid keeps its earlier
     * value, which may have come from the "mSSID" intent extra.
     */
    private void loadWifiState() {
        retryCount = 0;

        wifiHelper = WifiManagerHelper.getInstance(this);
        if (wifiHelper.isWifiConnected()) {
            ssid = wifiHelper.getConnectedSsid();
            bssid = wifiHelper.getConnectedBssid();
            WifiInfo tempWifiInfo = wifiHelper.updateConnectionInfo();
            if (tempWifiInfo != null) {
                rssi = tempWifiInfo.getRssi();
            }
            List<ScanResult> tempScanResults = wifiHelper.getScanResults();
            if (tempScanResults != null && !TextUtils.isEmpty(bssid)) {
                // The loop never breaks early, so if several entries share the BSSID the last
                // one's capabilities win. With no match, capabilities keeps its earlier value,
                // which is null at first.
                for (int i = 0; i < tempScanResults.size(); i++) {
                    if (bssid.equals(tempScanResults.get(i).BSSID)) {
                        capabilities = tempScanResults.get(i).capabilities;
                    }

                }
            }

        }
        // The literal text "null" counts as no network, just like an empty string, and finishes
        // the screen; setup stops there.
        if (!TextUtils.isEmpty(ssid) && !ssid.equals("null")) {
            // Quotes are stripped here; initViews adds them back for display.
            ssid = ssid.replace("\"", "");
        } else {
            finish();
        }

    }

    private void initViews() {
        // Title
        setTextFromRes(titleText, R.string.speed_measure_title);
        // The title back button cancels the measurement, uploads the log, then saves the score and
        // finishes. The hardware back key in onKeyUp does the same steps, but saves the score
        // before uploading.
        setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeedMeasureUtil.getInstance(SpeedMeasureActivity.this).cancelAll();
                uploadSpeedLog();
                exitSpeedTest();

            }
        });
        titleBgImage.setVisibility(View.INVISIBLE);
        // text header on top
        if (!TextUtils.isEmpty(ssid)) {
            // Normally ssid has been unquoted by loadWifiState, so this branch wraps it in quotes;
            // a value that already starts with a quote is shown unchanged.
            if (ssid.startsWith("\"")) {
                ssidText.setText(ssid);
            } else {
                ssidText.setText("\"" + ssid + "\"");
            }
        }

        // container for un-connected text
        unconnectedLayout.setVisibility(View.INVISIBLE);
        // container for succeeded text
        successLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves the score and finishes without uploading the log. The back-to-home button uses this;
     * the title back button uploads before calling it.
     */
    void exitSpeedTest() {
        recordSpeed();
        finishWithResult();

    }

    private void setupListeners() {
        // Button Listeners
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FastClickUtil filters out rapid repeated taps on the same view id.
                if (FastClickUtil.isFastClick(v.getId())) {
                    return;
                }
                // The test is restarted first with the stored URLs. retryOrRefresh then counts the
                // tap: taps 1 to 5 raise retryCount to 5, and tap 6 resets it to 0 and refreshes
                // the URL list.
                restartSpeedTest();

                retryOrRefresh();
            }

        });

    }

    private void initSpeedTest() {

        // Unlike restartSpeedTest, this starts the test even when the stored list is empty.
        List<UrlEntry> urls = getSpeedUrls();
        Logger.log(tag, "  urls.size() = " + urls.size());
        startTest(urls);

        // The new URL list is only saved, so it affects later tests and not the one just started.
        requestSpeedConfig();

    }

    // ********************** Speed Tests **********************
    private void resetSpeedState() {
        // Resets the gauge, the shown speed and the status, and stamps startTime, which each log
        // record reports as the test start.
        speedProgress.setProgress(1.0f);
        currentSpeed = 0;
        testingSpeedText.setText("0");
        speedUnitText.setText("Bps");
        startTime = System.currentTimeMillis();
        speedStatus = STATUS_INIT;
    }

    private void startTest(List<UrlEntry> urls) {
        resetSpeedState();
        showState(STATE_TESTING);
        runSpeedTest(urls);
    }

    private void restartSpeedTest() {
        List<UrlEntry> urls = getSpeedUrls();
        if (urls.size() > 0) {
            startTest(urls);
        }
    }

    private void retryOrRefresh() {
        if (retryCount >= 5) {
            retryCount = 0;
            requestSpeedConfig();
        } else {
            retryCount++;
        }
    }

    /**
     * Each callback only posts a message to uiHandler, so view changes happen on the handler's
     * thread. onSpeed also sets currentSpeed directly, so recordSpeed and the logs see the value
     * without waiting for the message.
     */
    private void runSpeedTest(List<UrlEntry> urlEntries) {
        SpeedMeasureUtil speedUtil = SpeedMeasureUtil.getInstance(activityContext);
        speedUtil.startMeasure(urlEntries, new SpeedMeasureUtil.SpeedCallback() {
            @Override
            public void onStart(int start) {
                Logger.log(tag, " onHadData  ");
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_HAD_DATA, Integer.valueOf(start)));
            }

            @Override
            public void onSpeed(int speed) {
                currentSpeed = speed;
                // When the text view is not bound, the speed message is skipped, but currentSpeed
                // is still updated.
                if (testingSpeedText != null) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SPEED, Long.valueOf(speed)));
                }
            }

            @Override
            public void onPercent(float percent) {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_PROGRESS, Float.valueOf(percent)));
            }

            @Override
            public void onFinish() {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_FINISH, Integer.valueOf(0)));
                Logger.log(tag, "  onstop");
            }

        });
    }

    // ********************** State Machine **********************
    private void showState(int state) {
        // Any value other than the three state constants is ignored.
        if (state == STATE_TESTING) {
            showTestingView();
        } else if (state == STATE_SUCCESS) {
            showSuccessView();
        } else if (state == STATE_UNCONNECTED) {
            showUnconnectedView();
        }
    }

    private void showSuccessView() {
        ssidText.setVisibility(View.VISIBLE);
        testingText.setVisibility(View.INVISIBLE);
        unconnectedLayout.setVisibility(View.INVISIBLE);
        successLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);

        // speedValues stays null until the first speed message arrives, and until then the success
        // text keeps its current content.
        if (speedValues != null) {
            // For example, a pair of "2.5" and "m" shows as "2.5 M/S".
            successSpeedText.setText(speedValues[0] + " " + speedValues[1].toUpperCase() + "/S");
        }

        if (currentSpeed == 0) {
            testingSpeedText.setText("0.0");
            speedTipText.setText(getResources().getString(R.string.speed_measure_tip6_no_speed));
        }

        // Each time the success view is entered, one record is appended, so repeated tests add one
        // record each to the same log array.
        speedStatus = STATUS_OK;
        addLog(STATUS_OK);
    }

    private void showTestingView() {
        ssidText.setVisibility(View.VISIBLE);
        testingLayout.setVisibility(View.VISIBLE);
        testingText.setVisibility(View.VISIBLE);
        unconnectedLayout.setVisibility(View.INVISIBLE);
        successLayout.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        if (speedProgress != null) {
            speedProgress.setProgress(1.f);
        }

    }

    /**
     * Stops the measurement and logs a failure record; the retry button keeps whatever visibility
     * it had.
     */
    private void showUnconnectedView() {
        ssidText.setVisibility(View.INVISIBLE);
        testingLayout.setVisibility(View.INVISIBLE);
        unconnectedLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.INVISIBLE);

        SpeedMeasureUtil.getInstance(this).cancelAll();

        speedStatus = STATUS_FAILED;
        addLog(STATUS_FAILED);
    }

    public void showSpeed(String[] speedValues) {
        testingSpeedText.setText(speedValues[0]);
        // The unit text is the formatted unit followed by "ps", so "K" becomes "Kps".
        speedUnitText.setText(speedValues[1] + "ps");
    }

    // ********************** Handle Wi-Fi Event **********************
    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent event) {
        // A connected event must carry state 0 and a non-null BSSID. Anything else clears
        // connectedWifiInfo. The UI refreshes in every case.
        int state = event.getConnectionState();
        WifiInfo wifiInfo = event.getWifiInfo();
        Logger.log(tag, " wifiConnectionChange is_connect = " + state);
        if (state == 0) {
            if (wifiInfo.getBSSID() == null) {
                connectedWifiInfo = null;
            } else {
                connectedWifiInfo = wifiInfo;

            }

        } else {
            connectedWifiInfo = null;
        }
        Logger.log("SpeedMeasureActivity", "updateSpeedUI wifiConnectionChange");
        updateSpeedUi();

    }

    /**
     * The outcome depends on wifiHelper's current state. When connected, it reads the network
     * details again and restarts the test with the stored URLs; otherwise it shows the unconnected
     * view.
     */
    private void updateSpeedUi() {
        if (wifiHelper.isWifiConnected()) {
            Log.v(tag, " updateSpeedUI  isWifiActive");
            ssid = wifiHelper.getConnectedSsid();
            bssid = wifiHelper.getConnectedBssid();
            WifiInfo tempWifiInfo = wifiHelper.updateConnectionInfo();
            if (tempWifiInfo != null) {
                rssi = tempWifiInfo.getRssi();
            }
            List<ScanResult> tempScanResults = wifiHelper.getScanResults();
            if (tempScanResults != null && !TextUtils.isEmpty(bssid)) {
                for (int i = 0; i < tempScanResults.size(); i++) {
                    if (bssid.equals(tempScanResults.get(i).BSSID)) {
                        capabilities = tempScanResults.get(i).capabilities;
                    }

                }
            }

            restartSpeedTest();
        } else {
            showState(STATE_UNCONNECTED);
        }
    }

    // ********************** Utils **********************
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release. The method cancels the test, saves the score, uploads
        // the log and finishes, and returns true so the default back handling does not run as
        // well.
        boolean consume;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SpeedMeasureUtil.getInstance(this).cancelAll();
            recordSpeed();
            uploadSpeedLog();
            finishWithResult();
            consume = true;
        } else {
            consume = super.onKeyUp(keyCode, event);
        }
        return consume;
    }

    /**
     * Every exit through this method returns RESULT_OK; the finish() call in loadWifiState sets no
     * result.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Update Wi-Fi tag(use speed as score)
     */
    private void recordSpeed() {
        // Only a test that reached STATUS_OK is saved. The value is "number,unit,progress" keyed
        // by ssid: for example, parts "12" and "M" with progress 87.6 give "12,M,87".
        Logger.log(tag, "  updateSpeedTag mSpeedStatus =" + speedStatus);
        if (speedStatus == STATUS_OK) {
            Logger.log(tag, "   ssid = " + ssid + "  currentSpeed =" + currentSpeed);
            String speedString[] = CommUtil.formatSpeedTag(Long.valueOf(currentSpeed));
            String finalSpeed = speedString[0] + "," + speedString[1] + "," + (int) currentProgress;
            AppPreferences.setSpeedScoreTag(this, ssid, finalSpeed);
        }
    }

    // ************** Speed Test Log ****************

    private List<UrlEntry> getSpeedUrls() {
        return UrlConfigParser.loadUrlEntries(this);
    }

    private void addLog(int status) {
        speedLogs.put(createLogJson(status));
    }

    /**
     * Builds one record from the field values at call time: endTime is now and startTime comes
     * from the last reset. A JSONException only prints a stack trace, and the partly filled object
     * is still returned. A null capabilities value leaves that key out, since org.json's put
     * removes a key when given null.
     */
    private JSONObject createLogJson(int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ssid", ssid);
            jsonObject.put("bssid", bssid);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", System.currentTimeMillis());
            jsonObject.put("speed", currentSpeed);
            jsonObject.put("status", status);
            jsonObject.put("level", rssi);
            jsonObject.put("capabilities", capabilities);
            jsonObject.put("longitude", AppPreferences.getLongitude(this));
            jsonObject.put("latitude", AppPreferences.getLatitude(this));
            jsonObject.put("eip", AppPreferences.getLogWifiEip(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void uploadSpeedLog() {
        Logger.log(tag, "  uploadSpeedLog mSpeedStatus =" + speedStatus);
        // If the test never reached success or failure, one STATUS_LOG_UPLOADED record is added
        // first so the upload still reports this attempt. The whole array is then sent, including
        // records from earlier runs on this screen.
        if (speedStatus == STATUS_INIT) {
            addLog(STATUS_LOG_UPLOADED);

        }
        Logger.log(tag, "  speed log  string = " + speedLogs.toString());
        LogUploader.uploadSpeedTestLog(ReinforcedHttpClient.getInstance(this), speedLogs.toString());
    }

    // ********************** Data Synchronizing **********************
    public void requestSpeedConfig() {
        // 获取测速地址
        getHttpClient().getWithSignChecked("/api/wifi/speed2", "", new ReinforcedHttpClient.ResponseCallback() {
            @Override
            public String decodeResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    String decrypt = super.decodeResponse(response);
                    Logger.debug(tag, "get SpeedDownLoad success =  decrypt " + decrypt);
                    InitModel initModel = CommUtil.fromJson(decrypt, InitModel.class);
                    if (initModel == null || !initModel.getCode().equals(ReinforcedHttpClient.CODE_SUCCESS)) {

                    } else {
                        Logger.debug(tag, "get SpeedDownLoad success =  decrypt " + decrypt + " initModel.code = " + initModel.getCode());
                        UrlConfigParser.saveUrlsJson(SpeedMeasureActivity.this, decrypt);
                    }

                }

                return "";
            }

            @Override
            public void onFailure(int code) {
                // On failure the URLs stored earlier stay in use.
                super.onFailure(code);
                Logger.debug(tag, "get SpeedDownLoad failure" + code);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed2 = true;
    }

}
