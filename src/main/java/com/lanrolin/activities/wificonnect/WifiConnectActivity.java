/*
 * Screen that shows the progress of connecting to one network in a CheckSecurityView3 and reports
 * the outcome to the shared connect presenter. initView sizes the window, shows the SSID and calls
 * connectPresenter.connect only for click types 0 to 2. Connection callbacks then move the
 * security view to fixed positions. The security check's result, the back key and the cancel text
 * each pass a result code to connectPresenter.finishWithResult, and onDestroy calls
 * connectPresenter.onExit.
 */
package com.lanrolin.activities.wificonnect;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.views.CheckSecurityView3;

/**
 * 连接 wifi 的状态显示
 * @see CheckSecurityView3
 */
public class WifiConnectActivity extends BaseConnectActivity {


    /**
     * These view fields are assigned by WifiConnectActivity_.onViewChanged before it calls
     * initView.
     */
    FrameLayout rootView;
    CheckSecurityView3 securityView;
    TextView titleView;
    RelativeLayout connectLayout;

    boolean isConnecting = false;


    /**
     * The multi-password event is logged only when pwdIndex is above 0, and the plain cancel event
     * always; pwdIndex 2 logs both, 0 logs only the second. Result code 0 then goes to the
     * presenter.
     */
    public void cancelConnect() {
        if (connectPresenter.pwdIndex > 0) {
            FlurryTracker.logEvent("wifi_multipassword_page_click_cancel");
        }

        FlurryTracker.logEvent("wifi_connecting_page_click_cancel");


        connectPresenter.finishWithResult(0);
    }


    /**
     * The transition is set right after finish: 0 means no enter animation for the screen
     * underneath, and this one leaves with alpha_out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.alpha_out);
    }


    /**
     * The timed event starts on every resume and ends in onPause before super, so each visible
     * stretch is timed on its own.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FlurryTracker.logTimedEvent("wifi_connecting_page");
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEvent("wifi_connecting_page");
        super.onPause();
    }

    /**
     * Reached from onViewChanged once the fields are bound; the window is stretched to full width
     * and height before the title is set and connecting starts.
     */
    void initView() {
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleView.setText(connectPresenter.ssid);
        connectByType();
    }


    @Override
    public void onTimeout() {
        super.onTimeout();
        Logger.debug("WifiConnectActivity", "connecttimeout");

        // Click types 0, 1 and 2 update the security view; any other type leaves it unchanged. The same
        // filter is used in the handlers below.
        switch (getClickType()) {
            case 0:
            case 1:
            case 2:
                securityView.setCheckSecurityPosition(1);
                break;
            default:
                break;
        }
    }


    /**
     * Result code 6 is handed to the presenter before the base failure handler runs.
     */
    @Override
    public void onConnectFailed() {
        connectPresenter.finishWithResult(6);
        super.onConnectFailed();
    }

    private void connectByType() {
        Logger.debug("WifiConnectActivity", "connectType   " + getClickType());
        switch (getClickType()) {
            case 0:
            case 1:
            case 2:
                // Connecting starts only for click types 0 to 2; other types show the screen without
                // connecting.
                connectPresenter.connect();
                break;
            default:
                break;
        }
    }


    @Override
    public void onSecurityChecked() {
        super.onSecurityChecked();
        switch (getClickType()) {
            case 0:
            case 1:
            case 2:
                securityView.setCheckSecurityPosition(6);
                break;
            default:
                break;
        }
    }


    /**
     * A password request asks for no input on this screen; it starts the security check instead,
     * and the check's result code goes to the presenter.
     */
    @Override
    public void onPasswordRequired() {
        super.onPasswordRequired();
        showSecurityCheck();
    }

    /**
     * Unlike the handlers filtered by click type, a disconnect always sends position 10 and then
     * -1, in that order.
     */
    @Override
    public void onDisconnected() {
        super.onDisconnected();
        securityView.setCheckSecurityPosition(10);
        securityView.setCheckSecurityPosition(-1);

    }

    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();
        switch (getClickType()) {
            case 0:
            case 1:
            case 2:
                securityView.setCheckSecurityPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * Reports false, where WifiPwdConnectActivity reports true.
     */
    @Override
    public boolean isAutoConnect() {
        return false;
    }

    @Override
    public void onWifiLost() {
        super.onWifiLost();
        switch (getClickType()) {
            case 0:
            case 1:
            case 2:
                securityView.setCheckSecurityPosition(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStepChanged(int step) {
        super.onStepChanged(step);
        // Unlike the other handlers, every step is passed to the security view regardless of click
        // type.
        securityView.setCheckSecurityPosition(step);
    }


    /**
     * The view is made visible before startCheck. The listener passes success_hint unchanged as
     * the result code and shows no message, while the password screen toasts non-zero hints.
     */
    private void showSecurityCheck() {
        securityView.setVisibility(View.VISIBLE);
        securityView.startCheck(new CheckSecurityView3.CheckListener() {
            @Override
            public void onCheckResult(int success_hint, String msg) {
                Logger.debug("WifiConnectActivity", "success_hint   " + success_hint);
                connectPresenter.finishWithResult(success_hint);
            }
        });
    }

    /**
     * The back key is handled on key up: result 0 goes to the presenter and true is returned, so
     * super never sees it; every other key goes to super.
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
     * onExit is called before super.onDestroy, while the activity is still being torn down.
     */
    @Override
    protected void onDestroy() {
        connectPresenter.onExit();
        super.onDestroy();
    }
}
