/*
 * Runs one portal login at a time and keeps its VerifyCallback in currentCallback, which serves as
 * both the running flag and a token. A result is posted to the main thread by finish and acts only
 * if its callback is still current. A manual start also shows a progress dialog whose back key
 * toggles a stop question. Stopping clears the token without telling the listener.
 */
package com.lanrolin.mainpresenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.lanrolin.R;
import com.lanrolin.autoverify.WifiAutoVerifyHelper;
import com.lanrolin.autoverify.a.JsonArrayCallback;
import com.lanrolin.interactor.ActionListener;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.views.material.DialogMaterial;
import com.lanrolin.views.material.dialog.ProgressDialog;

import org.json.JSONArray;

/**
 * Runs the automatic portal login (WifiAutoVerifyHelper, AutoVerifyService) for the Wi-Fi list and
 * reports to its ActionListener: onVerifySucceeded() when signed in, onVerifyFailed() when it failed.
 * Verifier callbacks may come from the SMS timeout's timer thread, so they are handed to the main
 * thread; those of a verification that was stopped or replaced are dropped.
 */
public class AutoVerifyPresenterImpl implements AutoVerifyView {
    private static final String TAG = "AutoVerifyPresenterImpl";

    private final Activity activity;
    private final ActionListener listener;
    private final WifiAutoVerifyHelper verifyHelper = new WifiAutoVerifyHelper();
    /**
     * finish posts here, so listener calls and dialog dismissal always run on the main thread,
     * whatever thread the helper reports from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts every startVerify that got past the running check, including those that fail at once
     * for lack of a verifier or phone number.
     */
    private int attemptCount;
    /**
     * Non-null exactly while a verification runs; stopVerify and finish set it back to null.
     */
    private JsonArrayCallback currentCallback;
    private ProgressDialog verifyView;
    private DialogMaterial cancelDialog;

    public AutoVerifyPresenterImpl(Activity activity, ActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getAttemptCount() {
        return attemptCount;
    }

    @Override
    public void resetAttemptCount() {
        attemptCount = 0;
    }

    @Override
    public void startVerify(boolean auto, String ssid, String bssid, ScanResult selected) {
        // A second start while one runs is ignored and not counted, and the first one's result
        // still reaches the listener.
        if (isVerifying()) {
            return;
        }
        String name = CommUtil.formatSsid(ssid);
        int type = WifiAutoVerifyHelper.getWifiVerifyType(name);
        String phone = AppPreferences.getDevicePhoneNumber(activity);
        // Counted before the checks below. For example, three starts on a network with type 0
        // bring the count to 3 even though none ran.
        attemptCount++;
        Logger.info(TAG, "startVerify ssid = " + name + " bssid = " + bssid + " type = " + type + " auto = " + auto
                + " attempt = " + attemptCount);
        // This early failure calls the listener directly on the caller's thread, before
        // startVerify returns, and registers no callback.
        if (type == 0 || TextUtils.isEmpty(phone)) {
            // No verifier for this network, or no number to sign in with.
            listener.onVerifyFailed();
            return;
        }
        FlurryTracker.logEventWithType("auto_verify_start", "" + type);
        // Stored before the helper starts, so isVerifying is already true while startAutoVerify
        // runs, and finish has the token it compares against.
        currentCallback = new VerifyCallback();
        if (!auto) {
            // Auto starts get no progress dialog, so there is no back-key path to cancel them;
            // only stopVerify ends them.
            showVerifyView(name);
        }
        verifyHelper.startAutoVerify(activity, type, phone, currentCallback);
    }

    @Override
    public void stopVerify() {
        // Clearing the token first means a result already posted to the main thread finds a
        // mismatch and is dropped, so a stopped login never reaches the listener.
        if (currentCallback != null) {
            currentCallback = null;
            verifyHelper.stopAutoVerify(activity);
        }
        dismissVerifyView();
    }

    @Override
    public boolean isVerifying() {
        return currentCallback != null;
    }

    @Override
    public boolean isViewShown() {
        return verifyView != null && verifyView.isShowing();
    }

    @Override
    public void dismissVerifyView() {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (isViewShown()) {
            verifyView.dismiss();
        }
    }

    @Override
    public void toggleCancelDialog() {
        // A second back press while the question shows just closes it. Otherwise a new dialog
        // replaces the field each time.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
            return;
        }
        cancelDialog = new DialogMaterial(activity, activity.getString(R.string.auto_verify_cancel_content));
        cancelDialog.setNegativeButton(activity.getString(R.string.auto_verify_cancel_continue), null);
        cancelDialog.setPositiveText(activity.getString(R.string.auto_verify_cancel_stop));
        cancelDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryTracker.logEvent("auto_verify_cancel");
                stopVerify();
            }
        });
        cancelDialog.show();
    }

    private void showVerifyView(String ssid) {
        dismissVerifyView();
        verifyView = new ProgressDialog(activity, activity.getString(R.string.auto_verify_progress, ssid));
        // Not cancelable, so back cannot dismiss it directly; the key listener below turns back
        // into the stop question instead.
        verifyView.setCancelable(false);
        verifyView.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A press delivers both a down and an up event, so acting only on ACTION_UP makes
                // one press toggle once. Other keys return false and keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    toggleCancelDialog();
                    return true;
                }
                return false;
            }
        });
        verifyView.show();
    }

    private void finish(final JsonArrayCallback callback, final boolean success, final int code, final JSONArray steps) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: login A is stopped and login B started. A's late onFailure posts here,
                // finds B's callback current and is ignored.
                if (callback != currentCallback) {
                    return;
                }
                // Cleared before the listener runs, so a listener that starts a new login sees
                // isVerifying as false and is not turned away.
                currentCallback = null;
                dismissVerifyView();
                Logger.info(TAG, "verify " + (success ? "success" : "failed " + code) + " steps = " + steps);
                FlurryTracker.logEventWithType("auto_verify_result", success ? "success" : "" + code);
                if (success) {
                    listener.onVerifySucceeded();
                } else {
                    listener.onVerifyFailed();
                }
            }
        });
    }

    private class VerifyCallback implements JsonArrayCallback {
        @Override
        public void onStart() {
            Logger.debug(TAG, "verify started");
        }

        @Override
        public void onLoginPageFound() {
            Logger.debug(TAG, "login page found");
        }

        @Override
        public void onLoginPageRead() {
            Logger.debug(TAG, "login page read");
        }

        @Override
        public void onWaitingForCode() {
            Logger.debug(TAG, "waiting for the SMS code");
        }

        @Override
        public void onCodeReceived() {
            Logger.debug(TAG, "SMS code received");
        }

        @Override
        public void onSuccess(JSONArray steps) {
            // Passes this callback as the token; finish reports the code only on the failure path.
            finish(this, true, 0, steps);
        }

        @Override
        public void onFailure(int statusCode, JSONArray steps) {
            finish(this, false, statusCode, steps);
        }
    }
}
