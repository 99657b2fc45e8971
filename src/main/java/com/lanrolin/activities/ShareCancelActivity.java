/*
 * Lets the user ask for a shared Wi-Fi network to stop being shared. An apply view shows the
 * network's quoted SSID, and its button swaps in a form whose SSID, MAC, password and email
 * entries are checked and then posted as JSON. ShareCancelActivity_ injects wifiInfo from the
 * launching intent and binds every view field before it calls setup(), so initialize() can read
 * them. The formVisible flag is shared by the apply button, goBack() and onKeyDown(). Each switch
 * between the two layouts must update it, or back navigation will pick the wrong view.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolin.R;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.http.ReinforcedHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请停止分享
 */
public class ShareCancelActivity extends BaseActivity {

    LinearLayout applyLayout;

    LinearLayout submitLayout;

    TextView titleView;

    ImageView backButton;

    Button applyButton;

    Button submitButton;

    EditText ssidInput;

    EditText macInput;

    EditText pwdInput;

    EditText mailInput;

    TextView applyTitle;

    ImageView ssidIcon;

    ImageView macIcon;

    ImageView pwdIcon;

    ImageView mailIcon;

    TextView ssidLabel;

    TextView macLabel;

    TextView pwdLabel;

    TextView mailLabel;

    /**
     * Set from the "infoModel" intent extra by the subclass before setup() runs, and stays null
     * when that extra is absent.
     */
    WifiInfoModel wifiInfo;

    /**
     * Holds this activity so the HTTP callbacks can show toasts with it after submitCancel() has
     * returned.
     */
    private Context context;
    /**
     * Stays empty when wifiInfo or its scan result is missing, so the apply title is then
     * formatted without a network name.
     */
    private String quotedSsid = "";
    String tag = "ShareCancelActivity";

    // true while the submit form is shown instead of the apply view
    private boolean formVisible;

    void setup(){
        initialize();
    }

    /**
     * The order matters: the SSID must be loaded before showApplyView() formats it into the title,
     * and context must be set before any listener can fire a request.
     */
    private void initialize() {
        context = this;
        loadSsid();
        showApplyView();
        bindListeners();
    }

    private void showApplyView() {
        applyLayout.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.GONE);
        titleView.setText(R.string.share_cancel);
        applyTitle.setText(String.format(getString(R.string.sc_apply_title),quotedSsid));
    }

    private void loadSsid() {
        // Both checks are needed because the model can lack a scan result. An SSID of MyNet
        // becomes "MyNet", with literal quote marks around it.
        if (wifiInfo != null && wifiInfo.getScanResult() != null) {
             quotedSsid = "\"" + wifiInfo.getScanResult().SSID + "\"";
        }
    }

    private void bindListeners() {
        setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // This only reveals the form; nothing is sent until the submit button passes validation.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLayout.setVisibility(View.GONE);
                submitLayout.setVisibility(View.VISIBLE);
                formVisible = true;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields are trimmed, so a field holding only whitespace counts as empty
                // and surrounding spaces never reach the request.
                String ssid = ssidInput.getText().toString().trim();
                String bssid = macInput.getText().toString().trim();
                String password = pwdInput.getText().toString().trim();
                String email = mailInput.getText().toString().trim();
                // The checks run in a fixed order (SSID, then MAC, then password), and only the
                // first failure is shown as a toast. Email is never checked, so an empty one is
                // sent as an empty string.
                if(!TextUtils.isEmpty(ssid)){
                    if(TextUtils.isEmpty(bssid) || !CommUtil.isMacAddress(bssid)){
                        ToastUtil.showToast(ShareCancelActivity.this,getString(R.string.sc_submit_mac_err),Toast.LENGTH_LONG);
                    }
                    else {
                        // Length is measured after trimming. For example, " abc1234 " becomes
                        // "abc1234", which is 7 characters and is rejected, while "abcd1234"
                        // passes.
                        if(TextUtils.isEmpty(password) || password.length() < 8){
                            ToastUtil.showToast(ShareCancelActivity.this,getString(R.string.sc_submit_pwd_err),Toast.LENGTH_LONG);
                        }
                        else {
                            String parm = buildParams(ssid,bssid,password,email).toString();
                            // Only the SSID and the MAC are written to the debug log.
                            Logger.debug(tag," parm : ssid=" + ssid + " bssid=" + bssid);
                            // The whole serialized JSON is tested rather than each field, so a
                            // match in any field, including email, blocks the request.
                            if(!CommUtil.containsScript(parm)){
                                submitCancel(parm);
                            }else{
                                ToastUtil.showToast(ShareCancelActivity.this,getString(R.string.sc_submit_content_err),Toast.LENGTH_LONG);
                            }

                        }
                    }
                }else{
                    ToastUtil.showToast(ShareCancelActivity.this,getString(R.string.sc_submit_ssid_err),Toast.LENGTH_LONG);
                }

            }
        });
        // The four focus listeners work alike: gaining focus turns the field's label and icon
        // purple, and losing it turns them back to gray.
        ssidInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    ssidLabel.setTextColor(getResources().getColor(R.color.purple_6d37));
                    ssidIcon.setBackgroundColor(getResources().getColor(R.color.purple_7c4d));
                }else {
                    ssidLabel.setTextColor(getResources().getColor(R.color.gray_7890));
                    ssidIcon.setBackgroundColor(getResources().getColor(R.color.gray_ecef));
                }
            }
        });
        macInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    macLabel.setTextColor(getResources().getColor(R.color.purple_6d37));
                    macIcon.setBackgroundColor(getResources().getColor(R.color.purple_7c4d));
                }else {
                    macLabel.setTextColor(getResources().getColor(R.color.gray_7890));
                    macIcon.setBackgroundColor(getResources().getColor(R.color.gray_ecef));
                }
            }
        });
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    pwdLabel.setTextColor(getResources().getColor(R.color.purple_6d37));
                    pwdIcon.setBackgroundColor(getResources().getColor(R.color.purple_7c4d));
                }else {
                    pwdLabel.setTextColor(getResources().getColor(R.color.gray_7890));
                    pwdIcon.setBackgroundColor(getResources().getColor(R.color.gray_ecef));
                }
            }
        });
        mailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mailLabel.setTextColor(getResources().getColor(R.color.purple_6d37));
                    mailIcon.setBackgroundColor(getResources().getColor(R.color.purple_7c4d));
                }else {
                    mailLabel.setTextColor(getResources().getColor(R.color.gray_7890));
                    mailIcon.setBackgroundColor(getResources().getColor(R.color.gray_ecef));
                }
            }
        });

    }

    /**
     * Shared with the title-bar back button. From the form it returns to the apply view instead of
     * closing the screen.
     */
    private void goBack() {
        if(formVisible){
            applyLayout.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.GONE);
            formVisible = false;
        }
        else finish();
    }

    /**
     * Sends the JSON content through the base activity's HTTP client. On success the screen
     * closes; on failure it stays open with the form still filled, so the user can retry.
     */
    private void submitCancel(String content) {


        getHttpClient().postEncryptWithInitChecked("/api/wifi/cancel", content,new ReinforcedHttpClient.ResponseCallback() {
            @Override
            public String decodeResponse(String response) {
                // Success is handled here rather than in a separate callback. After the base
                // decoding it logs the decoded text, shows the success toast, finishes the
                // activity and returns an empty string.
                String responseString = super.decodeResponse(response);
                Logger.debug(tag, "POST_SHARE_CANCEL_SUCCESS responseString : " + responseString);
                ToastUtil.showToast(context,getString(R.string.sc_submit_success));
                finish();
                return "";
            }

            @Override
            public void onFailure(int statusCode) {
                // The failure toast is generic; the status code goes only to the debug log.
                super.onFailure(statusCode);
                Logger.debug(tag, "POST_SHARE_CANCEL_FAIL statusCode : " + statusCode);
                ToastUtil.showToast(context,getString(R.string.failed));
            }
        });

    }

    /**
     * The MAC is lowercased, so AA:BB:CC:DD:EE:FF is sent as aa:bb:cc:dd:ee:ff. The current time
     * in milliseconds is added under timestamp.
     */
    private JSONObject buildParams(String ssid, String bssid, String password,String email) {
        JSONObject object = new JSONObject();
        try {
            object.put("ssid",ssid);
            object.put("bssid",bssid.toLowerCase());
            object.put("password",password);
            object.put("email",email);
            object.put("timestamp",System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the form is shown, back restores the apply view and returns false without calling
        // super, so the parent class never sees that key press. Any other key, or back from the
        // apply view, goes to super.
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && formVisible){
            applyLayout.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.GONE);
            formVisible = false;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
