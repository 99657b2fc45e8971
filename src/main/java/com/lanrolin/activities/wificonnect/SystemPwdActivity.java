/*
 * Page for typing a Wi-Fi password by hand. onPageShown sizes the window, loads helpers and the
 * network's security type, puts the SSID in the title, raises the keyboard, and wires the
 * show-password box and a length check that enables connect. On connect, a saved network for the
 * SSID is removed and re-added with the new password, or re-enabled if removal fails, then
 * WifiManageService is started with the details; with no saved network the page just closes. The
 * view fields, ssid and wifiInfo are not assigned here and must be filled before onPageShown runs.
 */
package com.lanrolin.activities.wificonnect;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrolin.activities.BaseActivity;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.services.WifiManageService;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.http.ReinforcedHttpClient;

/****************************
 * 类用途：  手动输入 WiFi 密码页面
 ****************************/

public class SystemPwdActivity extends BaseActivity {

    TextView titleView;
    TextView connectButton;
    EditText pwdInput;
    CheckBox showPwdCheck;

    String ssid;
    WifiInfoModel wifiInfo;

    private WifiManagerHelper wifiHelper;

    private String securityType;

    private ReinforcedHttpClient statsHelper;


    void onPageShown() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
        // Event 1001 is sent on showing; connect sends 1002 and cancel 1003.
        LogUploader.uploadEvent(this, statsHelper, 1001);
    }

    private void initViews() {
        // initServices must run first, because it loads wifiHelper and the security type that
        // onConnectClick needs; it needs wifiInfo and its scan result to be non-null.
        initServices();
        setupInput();
        initHeader();
        bindListeners();
    }

    private void initHeader() {
    }

    void onCancelClick() {
        LogUploader.uploadEvent(this, statsHelper, 1003);
        finish();
    }

    void onConnectClick() {
        LogUploader.uploadEvent(this, statsHelper, 1002);
        String pwd = pwdInput.getText().toString();
        Logger.info("SystemPwdActivity", "click connect, pwd length = " + pwd.length());
        FlurryTracker.logEvent("ispassword_connect");
        wifiHelper.rebuildConfigMap();
        // -1 means no saved network matches this SSID and security type.
        int _netId = wifiHelper.getNetworkId(ssid, securityType);   //判断上次连接是否有配置信息
        if (_netId != -1) {  //有配置信息
            boolean isDeled = wifiHelper.removeNetwork(_netId);  //删除上次连接的配置信息
            Logger.info("SystemPwdActivity", "delete  Conntect  = " + isDeled);
            // In both branches the service intent carries the network model, the start time and
            // the typed password; type and flag then tell which branch ran.
            Intent mintent = new Intent(this, WifiManageService.class);
            mintent.putExtra("wifimodel", wifiInfo);
            mintent.putExtra("startTime", System.currentTimeMillis());
            mintent.putExtra("pwd", pwd);
            // If removal succeeded, a new config with the typed password is added and enabled, and
            // the service gets its id as netId with type 3, flag 6. If removal failed, the old id
            // is only re-enabled and the intent has type 4, flag 7 and no netId.
            if (isDeled) {  //删除配置信息成功时，重新保存配置信息
                WifiConfiguration wifiConfiguration = wifiHelper.createWifiConfig(ssid, pwd, securityType);
                int netId = wifiHelper.addNetwork(wifiConfiguration);  //保存配置信息
                wifiHelper.enableConfiguredNetwork(netId, wifiConfiguration);
                Logger.info("SystemPwdActivity", "_netId = " + netId);
                mintent.putExtra("type", 3);
                mintent.putExtra("netId", netId);
                mintent.putExtra("flag", 6);
            } else {
                wifiHelper.enableNetwork(_netId);
                mintent.putExtra("type", 4);
                mintent.putExtra("flag", 7);
            }
            startService(mintent);
            finish();
        } else {  // 没有配置信息，直接关闭页面
            finish();
        }

    }

    private void bindListeners() {
        showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Puts the cursor after the last character once the transformation changes.
                pwdInput.setSelection(pwdInput.getText().length());
            }
        });

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than 7 characters enables connect, so 8 is the shortest accepted: with 7
                // typed it stays off, with 8 it turns on.
                if (s.length() > 7) {
                    connectButton.setEnabled(true);
                } else {
                    connectButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupInput() {
        titleView.setText(ssid);
        // The keyboard is shown 300 ms later, posted on the input view.
        pwdInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 键盘弹出
                CommUtil.showKeyboard(SystemPwdActivity.this, pwdInput);
            }
        }, 300);
    }

    private void initServices() {
        AppPreferences.setPwdDialogShowed(this, true);
        statsHelper = ReinforcedHttpClient.getInstance(this);
        wifiHelper = WifiManagerHelper.getInstance(this);
        securityType = wifiInfo.getScanResult().capabilities;
    }

}
