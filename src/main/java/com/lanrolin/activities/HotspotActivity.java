/*
 * Turns a Wi-Fi hotspot on and off using an SSID and password typed by the user. The toggle button
 * checks the input and asks HotspotManager to apply the configuration and enable the hotspot. The
 * system broadcast for access-point state then moves the UI between the off, enabling and on
 * states. While the hotspot is on, a Timer scans clients every second and shows how many are
 * reachable. Leaving while it is on or enabling asks for confirmation, turns it off and re-enables
 * Wi-Fi.
 */
package com.lanrolin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.interfaces.AClientScanResultListener;
import com.lanrolin.model.hotspot.ClientInfo;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.HotspotManager;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.views.material.DialogMaterial;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HotspotActivity extends BaseActivity {

    TextView titleText;

    Button toggleButton;

    EditText ssidInput;

    EditText passwordInput;

    TextView connectedCountText;

    FrameLayout clientsLayout;

    ImageView backButton;

    private HotspotManager apManager;
    private WifiManagerHelper wifiHelper;
    private ApStateReceiver apStateReceiver;
    private Timer timer;
    /**
     * Set while this screen is starting or enabling the hotspot. Together with the manager's live
     * state, it decides whether leaving needs the confirmation dialog.
     */
    private boolean apEnabled = false;

    void toggleHotspot() {
        // Picks the action from the manager's live state, not from apEnabled.
        if (!apManager.isApEnabled()) {
            FlurryTracker.logEvent("toolbox_personal_page_click_open");
            enableHotspot();
        } else {
            FlurryTracker.logEvent("toolbox_personal_page_click_close");
            disableHotspot();
        }
    }

    private void disableHotspot() {
        // The UI reset also stops client polling, before the hotspot is switched off and Wi-Fi is
        // re-enabled.
        resetUi();
        apManager.setHotspotEnabled(false);
        wifiHelper.enableWifi();
    }

    void enableHotspot() {
        final String name = ssidInput.getText().toString();
        final String pwd = passwordInput.getText().toString();
        CommUtil.hideKeyboard(this, passwordInput);

        startHotspot(name, pwd);
    }

    /**
     * Rejects an empty SSID and any password of 7 characters or fewer; for example, a 7-character
     * password shows the password error. Inputs are locked before the manager calls. If either
     * saving the configuration or enabling the hotspot fails, the inputs are unlocked again and a
     * generic error is shown.
     */
    private void startHotspot(String pppName, String pppPwd) {
        if (TextUtils.isEmpty(pppName)) {
            ToastUtil.showToast(this, R.string.hotspot_open_error_ssid);
        } else if (TextUtils.isEmpty(pppPwd) || pppPwd.length() <= 7) {
            ToastUtil.showToast(this, R.string.hotspot_open_error_pwd);
        } else {
            lockInputs();
            WifiConfiguration config = apManager.createApConfig(pppName, pppPwd);

            boolean success = apManager.setApConfig(config);
            Logger.log("HotspotActivity", "set_success = " + success);
            if (success) {
                boolean openSuccess = apManager.setHotspotEnabled(true);
                if (!openSuccess) {
                    unlockInputs();
                    ToastUtil.showToast(this, R.string.hotspot_open_error_unkonw);
                }
            } else {
                unlockInputs();
                ToastUtil.showToast(this, R.string.hotspot_open_error_unkonw);
            }
        }
    }

    /**
     * Finishes straight away only when neither apEnabled nor the manager reports the hotspot as
     * on; otherwise it asks first.
     */
    void checkAndExit() {
        if (!apEnabled && !apManager.isApEnabled()) {
            finish();
        } else {
            showDisableDialog();
        }
    }

    /**
     * Built on first use and reused for every later exit attempt.
     */
    private DialogMaterial disableDialog = null;

    private void showDisableDialog() {
        if (null == disableDialog) {
            disableDialog = new DialogMaterial(this, getString(R.string.hotspot_disable_dialog_tip));
            disableDialog.setNegativeButton(getString(R.string.hotspot_disable_dialog_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FastClickUtil.isFastClick(v.getId())) {
                                disableDialog.dismiss();
                            }
                        }
                    });
            disableDialog.setPositiveText(getString(R.string.hotspot_disable_dialog_quit));
            disableDialog.setPositiveListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FastClickUtil.isFastClick(v.getId())) {
                                // Quit dismisses the dialog, turns the hotspot off, restores Wi-Fi
                                // and then finishes.
                                disableDialog.dismiss();
                                disableHotspot();
                                finish();
                            }
                        }
                    });
        }
        disableDialog.show();
    }

    void initialize() {
        initComponents();
    }

    /**
     * Managers come first because refreshState reads apManager. The text watchers are added after
     * the fields are filled, which is why showOffState and fillConfig call updateButtonState
     * themselves.
     */
    private void initComponents() {
        initManagers();
        initLayout();
        initButtons();
        addTextWatchers();
    }

    private void initManagers() {
        apManager = HotspotManager.getInstance(this);
        wifiHelper = WifiManagerHelper.getInstance(this);
        registerApStateReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryTracker.logTimedEvent("toolbox_personal_page");
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEvent("toolbox_personal_page");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in initManagers is released and the polling Timer cancelled, so
        // neither keeps calling into the finished screen.
        unregisterApStateReceiver();
        stopPolling();
    }

    private void registerApStateReceiver() {
        apStateReceiver = new ApStateReceiver();
        registerReceiver(apStateReceiver, new IntentFilter(
                "android.net.wifi.WIFI_AP_STATE_CHANGED"));
    }

    private void unregisterApStateReceiver() {
        unregisterReceiver(apStateReceiver);
    }


    private void initLayout() {
    }

    private void initButtons() {
        setupToolbar();
        refreshState();
    }

    private void refreshState() {
        if (apManager.isApEnabled()) {
            showOnState();
        } else {
            showOffState();
        }
    }

    private void showOffState() {
        // Only the saved SSID is restored; the password field is left as it is.
        ssidInput.setText(AppPreferences.getHotspotSsid(this));
        unlockInputs();
        updateButtonState();
    }

    /**
     * Returns the UI to the off look and stops polling, so the client count stops updating.
     */
    private void resetUi() {
        connectedCountText.setVisibility(View.GONE);
        clientsLayout.setVisibility(View.GONE);
        toggleButton.setText(R.string.hotspot_btn_connect);
        toggleButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_hotspot_open_tag, 0, 0, 0);
        toggleButton.setCompoundDrawablePadding(CommUtil.dp2px(this, 8.0F));
        stopPolling();
    }

    /**
     * Runs on the Timer thread. The listener counts only reachable clients, logs details for all
     * of them and posts the count to the UI thread. A count below 2 uses the singular string; for
     * example, 0 or 1 reachable clients both take hotspot_connected_num_single.
     */
    void scanClients() {
        apManager.getClientList(false, new AClientScanResultListener() {
            @Override
            public void onWifiListLoaded(ArrayList<ClientInfo> clientList) {
                StringBuffer sb = new StringBuffer();
                sb.append("WifiApState: " + apManager.getApState() + "\n");

                sb.append("Clients: \n");
                int count = 0;
                for (ClientInfo client : clientList) {
                    if (client.isReachable()) {
                        count++;
                    }
                    sb.append("####################\n");
                    sb.append("IpAddr: " + client.getIpAddr() + "\n");
                    sb.append("Device: " + client.getDevice() + "\n");
                    sb.append("HWAddr: " + client.getHwAddr() + "\n");
                    sb.append("isReachable: " + client.isReachable() + "\n");
                }
                final int clientCount = count;
                HotspotActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int resId = clientCount < 2 ? R.string.hotspot_connected_num_single : R.string.hotspot_connected_num;
                        connectedCountText.setText(getString(resId, clientCount));
                    }
                });

                Logger.log("HotspotActivity", "onFinishScan scan = " + sb.toString());
            }
        });

    }

    /**
     * Sets apEnabled and shows the on-state look, with a count of 0 until the first scan reports.
     */
    private void lockInputs() {

        apEnabled = true;
        passwordInput.setEnabled(false);
        ssidInput.setEnabled(false);
        connectedCountText.setVisibility(View.VISIBLE);
        clientsLayout.setVisibility(View.VISIBLE);
        toggleButton.setText(R.string.hotspot_btn_disconnect);
        toggleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        connectedCountText.setText(getString(R.string.hotspot_connected_num_single, 0));
    }

    private void unlockInputs() {
        passwordInput.setEnabled(true);
        ssidInput.setEnabled(true);
        resetUi();
    }

    /**
     * Used while the system reports enabling: fields are frozen but the button stays usable.
     */
    private void showConnectingState() {
        passwordInput.setEnabled(false);
        ssidInput.setEnabled(false);
        toggleButton.setEnabled(true);
    }

    /**
     * Fills the form from the active configuration, then begins polling for clients.
     */
    private void showOnState() {
        fillConfig();
        startPolling();
    }

    private void fillConfig() {
        WifiConfiguration config = apManager.getApConfig();
        final String info = config.SSID;
        Logger.log("HotspotActivity", "updateEnabled info = " + info);
        passwordInput.setText(config.preSharedKey);
        ssidInput.setText(config.SSID);

        lockInputs();

        updateButtonState();
    }

    private void startPolling() {
        if (null == timer) {
            timer = new Timer();
        }
        // The first scan runs immediately, then one every 1000 ms.
        timer.schedule(new ClientPollTask(), 0, 1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the reference is dropped and startPolling
     * creates a fresh one.
     */
    private void stopPolling() {
        if (null != timer) {
            timer.cancel();
        }
        timer = null;
    }

    class ApStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log("WifiAPReceiver", "action = " + action);
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                // A missing extra falls back to 0, which matches no branch, so the broadcast is
                // ignored.
                int state = intent.getIntExtra("wifi_state", 0);
                Logger.log("WifiAPReceiver", "state  = " + state);
                // 13 enabled, 12 enabling, 11 disabled, 14 failed
                if (state == 13) {
                    apEnabled = false;
                    showOnState();
                } else if (state == 12) {
                    if (state == 12) {
                        apEnabled = true;
                    }
                    showConnectingState();
                } else if (state == 11) {
                    apEnabled = false;
                    showOffState();
                } else if (state == 14) {
                    apEnabled = false;
                    unlockInputs();
                    ToastUtil.showToast(context, R.string.hotspot_open_error_unkonw);
                }
            }
        }
    }

    private void setupToolbar() {
        setTextFromRes(titleText, R.string.hotspot_title);
        setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndExit();
            }
        });

    }

    /**
     * Message 0 runs checkAndExit on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    checkAndExit();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean resolved = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed, and checkAndExit is posted 500 ms later; other keys get
            // default handling.
            handler.sendEmptyMessageDelayed(0, 500);
            resolved = true;
        }

        return resolved ? true : super.onKeyDown(keyCode, event);
    }


    private class ClientPollTask extends TimerTask {
        @Override
        public void run() {
            scanClients();
        }
    }

    /**
     * Enabled only for a non-empty SSID and a password of at least 8 characters. For example, SSID
     * home with a 7-character password keeps the button disabled.
     */
    private void updateButtonState() {
        int ssidLength = ssidInput.getText().length();
        int passwordLength = passwordInput.getText().length();
        if (ssidLength != 0 && passwordLength >= 8) {
            toggleButton.setEnabled(true);
        } else {
            toggleButton.setEnabled(false);
        }
    }

    /**
     * Both fields re-check the button on every edit, so it follows the same 8-character rule as
     * startHotspot.
     */
    private void addTextWatchers() {
        ssidInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

}
