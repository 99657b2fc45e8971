/*
 * Password entry screen for one network that turns into a connection progress view once a password
 * is submitted. initViews, run after the views are bound, shows the input state with connect
 * disabled, attaches the length watcher and the root tap handler, and opens the keyboard.
 * Submitting at least 8 trimmed characters switches to the connecting layout, starts the
 * CheckSecurityView3 check and calls connectPresenter.connect; callbacks then move the security
 * view. The check result, cancel, back key or a root tap pass a result code to
 * connectPresenter.finishWithResult. Password visibility is stored in shared preferences and
 * reapplied on each resume.
 */
package com.lanrolin.activities.wificonnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.FeelLuckyActivity_;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.SharedPrefUtil;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.views.CheckSecurityView3;

/**
 * 显示连接 wifi 的输入密码的界面
 */
public class WifiPwdConnectActivity extends BaseConnectActivity {

    TextView shareTitle;

    ImageView shareAlphaImage;


    /**
     * View fields are assigned in WifiPwdConnectActivity_.onViewChanged before initViews is
     * called.
     */
    ImageView visibleToggle;
    EditText pwdInput;
    TextView connectButton;
    TextView shareButton;
    TextView titleView;
    RelativeLayout inputPwdLayout;
    RelativeLayout connectingLayout;

    TextView inputPwdHint;
    TextView deepConnectButton;
    RelativeLayout rootLayout;
    ImageView closeButton;
    CheckSecurityView3 securityView;


    RelativeLayout inputPasswordLayout;
    RelativeLayout shareSuccessLayout;

    ImageView congratsImage;
    TextView shareSuccessText;
    ImageView dividerView;

    private WifiManagerHelper pwdHelper;
    /**
     * passwordVisible is overwritten from preferences on every onResume; shareEnabled starts true,
     * so sharing stays on until toggleShare flips it.
     */
    private boolean passwordVisible = false;
    private boolean shareEnabled = true;


    /**
     * Enables connect from 8 characters on, counting the raw text including spaces: 7 characters
     * keep it disabled, 8 enable it, and deleting back to 7 disables it again.
     */
    TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            if (s.length() >= 8) {
                connectButton.setEnabled(true);
            } else {
                connectButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private Handler handler  = new Handler();



    /**
     * Puts the screen into input mode: the connecting layout is gone, the input layout and SSID
     * title are shown, and connect stays disabled until the watcher counts 8 characters.
     */
    private void showInputState() {
        connectingLayout.setVisibility(View.GONE);
        inputPwdLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(connectPresenter.getSsid());
        shareTitle.setVisibility(View.GONE);

        shareButton.setVisibility(View.VISIBLE);

        setFeelLuckyButton(deepConnectButton);
        // INVISIBLE keeps the hint's space in the layout, unlike the GONE used for the share
        // title.
        inputPwdHint.setVisibility(View.INVISIBLE);
        connectButton.setEnabled(false);

        connectButton.setText(getString(R.string.wifipwd_share_btn_connect));
        dividerView.setBackgroundColor(ContextCompat.getColor(this, R.color.purple_4dff));
    }

    /**
     * Only the left compound drawable is set; the zeros leave top, right and bottom empty.
     */
    private void setFeelLuckyButton(TextView button) {


        button.setText(getResources().getString(R.string.wifipwd_feel_lucky));
        button.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_magic_inputpw2, 0, 0, 0);
    }

    private void hideKeyboard() {
        CommUtil.hideKeyboard(this, pwdInput);
    }

    private void showKeyboard() {
        CommUtil.showKeyboard(this, pwdInput);
    }

    /**
     * Tapping the root layout passes result 0, the same code as cancel and the back key.
     */
    private void bindListeners() {
        pwdInput.addTextChangedListener(pwdWatcher);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectPresenter.finishWithResult(0);
            }
        });
    }


    /**
     * Swaps the input layout for the connecting layout and starts the security check; startConnect
     * calls this directly, just before connecting.
     */
    @Override
    public void onPasswordRequired() {
        super.onPasswordRequired();
        showConnectingView();
    }


    /**
     * Fade in alpha_in for the screen underneath and fade this one out with alpha_out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void showConnectingView() {
        connectingLayout.setVisibility(View.VISIBLE);
        inputPwdLayout.setVisibility(View.GONE);

        showSecurityCheck();
    }

    private void initInputState() {
        showInputState();
        showKeyboard();
    }


    /**
     * Runs once from onViewChanged: the input state is shown and the keyboard opened, the
     * listeners attached, focus put on the field, and the WifiManagerHelper instance fetched.
     */
    public void initViews() {
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initInputState();
        bindListeners();
        pwdInput.requestFocus();
        pwdHelper = WifiManagerHelper.getInstance(this);
    }


    /**
     * Ignored unless the share button is visible. Each tap flips shareEnabled and logs the new
     * state: from the initial true, the first tap logs "unshare" and shows the empty checkbox.
     */
    public void toggleShare() {
        if (shareButton.getVisibility() == View.VISIBLE) {
            shareEnabled = !shareEnabled;
            FlurryTracker.logEventWithType("wifi_password_page_click_share", shareEnabled ? "share" :
                    "unshare");
            shareButton.setCompoundDrawablesWithIntrinsicBounds(shareEnabled ? R.mipmap
                    .ic_checkbox_inputpw2 : R.mipmap.ic_checkbox_nochoose2, 0, 0, 0);
        }
    }

    /**
     * A tap that FastClickUtil reports as too quick for this id is dropped before logging;
     * startConnect then applies its own length check.
     */
    public void onConnectClick() {
        if (FastClickUtil.isFastClick(R.id.tvConnect)) return;
        FlurryTracker.logEventWithType("wifi_password_page", "connect");

        startConnect();
    }

    /**
     * Cancel passes result 0 to the presenter, after the same fast-click filter keyed by the
     * cancel id.
     */
    public void onCancelClick() {
        if (FastClickUtil.isFastClick(R.id.tvCancel)) return;
        FlurryTracker.logEventWithType("wifi_password_page", "cancel");

        connectPresenter.finishWithResult(0);
    }

    /**
     * Unlike cancel, close calls finish directly and hands no result code to the presenter.
     */
    public void onCloseClick() {
        if (FastClickUtil.isFastClick(R.id.ivClose)) {
            return;
        }
        finish();
    }

    /**
     * Request code 1 is the one onDeepConnectClick uses; when that screen returns RESULT_OK this
     * one finishes too, and any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Opens FeelLuckyActivity_ for the same SSID, waiting for its result under request code 1.
     */
    public void onDeepConnectClick() {
        FeelLuckyActivity_.createBuilder(this).ssid(connectPresenter.getSsid()).startForResult(1);
    }


    @Override
    public void onSecurityChecked() {
        super.onSecurityChecked();
        securityView.setCheckSecurityPosition(6);
    }

    @Override
    public boolean isAutoConnect() {
        return true;
    }

    /**
     * The security view is reset to position 0 before the success is reported.
     */
    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();
        resetSecurityStart();
        // The network goes into the Wi-Fi log; its password only when sharing is on.
        connectPresenter.reportSuccess(shareEnabled);
    }

    private void resetSecurityStart() {
        securityView.setCheckSecurityPosition(0);
    }

    @Override
    public void onWifiLost() {
        super.onWifiLost();
        securityView.setCheckSecurityPosition(3);
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        securityView.setCheckSecurityPosition(1);
    }

    /**
     * The text is trimmed before the length check, so " abcdefg " (9 characters, enough to enable
     * the button) becomes 7 and returns here; the keyboard is hidden either way.
     */
    private void startConnect() {
        Logger.debug("WifiPwdConnectActivity", "SSID   " + connectPresenter.getSsid());

        String pwd = pwdInput.getText().toString().trim();
        hideKeyboard();
        if (pwd == null || pwd.length() < 8) {
            return;
        }

        // connectResult is reset to -1, and the connecting view with its running check is on
        // screen before the password is stored and connect is called.
        connectPresenter.connectResult = -1;
        onPasswordRequired();
        connectPresenter.password = pwd;
        connectPresenter.connect();

    }

    @Override
    public void onStepChanged(int step) {
        super.onStepChanged(step);
        securityView.setCheckSecurityPosition(step);
    }


    /**
     * A non-zero success_hint shows msg as a toast and 0 shows nothing; in both cases the hint
     * goes on as the result code.
     */
    private void showSecurityCheck() {
        securityView.setVisibility(View.VISIBLE);
        securityView.startCheck(new CheckSecurityView3.CheckListener() {
            @Override
            public void onCheckResult(int success_hint, String msg) {
                Logger.debug("WifiPwdConnectActivity", "success_hint   " + success_hint);

                if (success_hint != 0) {
                    ToastUtil.showToast(WifiPwdConnectActivity.this.context, msg);
                }
                connectPresenter.finishWithResult(success_hint);
            }
        });
    }


    /**
     * The choice is saved under WIFIVISIBLEPWD, so the next onResume applies it again.
     */
    public void onVisibleToggleClick() {
        passwordVisible = !passwordVisible;
        updatePasswordVisibility();
        SharedPrefUtil.putSharedData(this, "WIFIVISIBLEPWD", passwordVisible);
    }

    /**
     * Touching outside the window finishes the activity; the subclass sets the layout only after
     * this returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);

    }

    /**
     * Read again on every resume, so the stored choice replaces the in-memory flag, falling back
     * to false when none is stored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        passwordVisible = (Boolean) SharedPrefUtil.getSharedData(this, "WIFIVISIBLEPWD", false);
        updatePasswordVisibility();

    }

    private void updatePasswordVisibility() {
        // passwordVisible false masks the text with PasswordTransformationMethod; true shows it
        // plain.
        if (!passwordVisible) {
            visibleToggle.setImageResource(R.mipmap.ic_invisible_inputpw2);
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // After each change of transformation the selection is placed back at the end of the
            // text, as in the branch below.
            pwdInput.setSelection(pwdInput.getText().length());
        } else {
            visibleToggle.setImageResource(R.mipmap.ic_visible_inputpw2);
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdInput.setSelection(pwdInput.getText().length());
        }
        pwdInput.postInvalidate();
    }

    /**
     * Back is consumed on key up: result 0 goes to the presenter and true is returned; other keys
     * go to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            connectPresenter.finishWithResult(0);
            b = true;
        } else {
            b = super.onKeyUp(keyCode, event);
        }
        return b;
    }

    /**
     * The presenter's onExit runs before the base onDestroy.
     */
    @Override
    protected void onDestroy() {
        connectPresenter.onExit();
        super.onDestroy();
    }
}
