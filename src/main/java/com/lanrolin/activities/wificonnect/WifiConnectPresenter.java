/*
 * Runs one connect attempt for a connect screen. connect() builds an ordered list of candidates:
 * the saved configuration (null), an empty password for an open network, the stored password and
 * the decrypted shared passwords, or the single password the screen handed over. tryPassword()
 * starts one candidate at a time under a timeout. The screen forwards state, connection and scan
 * events to onDetailedStateChange, onWifiConnectionChange and refreshScanResults, which move to
 * the next candidate, finish or give up. These callbacks and the main-thread timeout share
 * connecting, pwdIndex and networkId, so every path that ends the attempt clears connecting and
 * removes the timeout.
 */
package com.lanrolin.activities.wificonnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrolin.db.LogWifi;
import com.lanrolin.db.MyWifi;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.otto.model.WifiStateEvent;
import com.lanrolin.utils.AesCipher;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.ConnectVerifier;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the connect screens to the network of their WIFI_MODEL extra: tries the saved
 * configuration, the stored and shared passwords (or the password the screen was given) one by one,
 * follows the connection through the bus events the screen hands on, checks the connected network
 * and finishes the screen with the result the Wi-Fi list reads (CONNECT_TYPE, CONNECT_SSID,
 * CONNECT_RESULT; 0 = connected).
 */
public class WifiConnectPresenter {
    private static final String TAG = "WifiConnectPresenter";
    /**
     * Twenty seconds per candidate, re-armed by every tryPassword, so a list of three candidates
     * that all time out runs for up to a minute.
     */
    public static final long CONNECT_TIMEOUT = 20 * 1000;

    /**
     * Defaults to 4 when the intent has no CLICK_TYPE, and is returned unchanged as CONNECT_TYPE.
     */
    public int clickType;
    /** Index of the password being tried; above 0 once the first one was refused. */
    public int pwdIndex;
    public String ssid = "";
    /** -1 while connecting, 0 connected, else the failure the screen finished with. */
    public int connectResult = -1;
    /** The password the password screen hands over before connect(). */
    public String password;

    private final Context context;
    private final WifiConnectView view;
    private final WifiManagerHelper wifiHelper;
    private final WifiInfoModel wifiModel;
    /**
     * Read from the intent only so the constructor can log it, as is connectSource.
     */
    private final long lastScanTime;
    private final int connectSource;
    /**
     * Bound to the main looper, so the timeout runs on the same thread as the forwarded events;
     * onExit empties it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Passwords to try in order; null stands for the saved configuration. */
    private final List<String> passwords = new ArrayList<String>();
    /**
     * Id of the configuration the system already holds for this SSID and security, or -1; used
     * only by the null candidate.
     */
    private int savedNetId = -1;
    /**
     * Id of the candidate in progress: savedNetId for the null candidate, else the configuration
     * added for the password, which is removed again if it fails.
     */
    private int networkId = -1;
    /**
     * True from connect() until success, exhaustion, loss or onExit; each handler returns early
     * while it is false, so broadcasts that arrive after the end change nothing.
     */
    private boolean connecting;
    /**
     * Set on AUTHENTICATING and cleared on OBTAINING_IPADDR or when a new candidate starts, so a
     * DISCONNECTED counts as a refusal only if it arrives during authentication.
     */
    private boolean authenticating;

    /**
     * A timeout passes refused = false, so when the saved configuration is the last candidate and
     * only times out, the attempt ends in onTimeout and does not reopen password entry.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "connect timeout, password " + pwdIndex);
            tryNextPassword(false);
        }
    };

    public WifiConnectPresenter(Context context, WifiConnectView view, Intent intent) {
        this.context = context;
        this.view = view;
        wifiHelper = WifiManagerHelper.getInstance(context);
        // May be null; connect() then fails at once and ssid stays "".
        wifiModel = intent.getParcelableExtra("WIFI_MODEL");
        clickType = intent.getIntExtra("CLICK_TYPE", 4);
        lastScanTime = intent.getLongExtra("lastScanTime", 0);
        connectSource = intent.getIntExtra("CONNECT_SOURCE", 0);
        if (wifiModel != null && wifiModel.getScanResult() != null) {
            ssid = wifiModel.getScanResult().SSID;
        }
        Logger.info(TAG, "ssid = " + ssid + " clickType = " + clickType + " source = " + connectSource
                + " lastScanTime = " + lastScanTime);
    }

    public String getSsid() {
        return ssid;
    }

    public void connect() {
        // Without a scan result there is no SSID or capabilities to connect with; connectResult
        // stays -1.
        if (wifiModel == null || wifiModel.getScanResult() == null) {
            view.onConnectFailed();
            return;
        }
        // Starts from the first candidate, so a repeated connect() tries the whole list again.
        passwords.clear();
        pwdIndex = 0;
        if (view.isAutoConnect()) {
            // A new password replaces whatever configuration the network had.
            wifiHelper.removeNetworkBySsid(ssid);
            // The handed-over password is the only candidate.
            passwords.add(password);
        } else {
            loadPasswords();
            // No saved configuration, no open network and no stored or shared password gave a
            // candidate, so the attempt fails with result 6.
            if (passwords.isEmpty()) {
                connectResult = 6;
                view.onConnectFailed();
                return;
            }
            view.onPasswordRequired();
        }
        connecting = true;
        view.onConnecting();
        // pwdIndex is 0 here, so the first candidate in list order goes first.
        tryPassword();
    }

    private void loadPasswords() {
        ScanResult result = wifiModel.getScanResult();
        wifiHelper.rebuildConfigMap();
        // A saved configuration makes null the first candidate, so the system's configuration is
        // tried before any password.
        savedNetId = wifiHelper.getNetworkId(ssid, result.capabilities);
        if (savedNetId != -1) {
            passwords.add(null);
        }
        // An open network uses the saved configuration alone, or an empty password that creates
        // one, and the password database is never read.
        if (!WifiManagerHelper.isRequirePassword(result.capabilities)) {
            if (savedNetId == -1) {
                passwords.add("");
            }
            return;
        }
        // The stored record is looked up by both BSSID and SSID.
        MyWifi stored = WifiDatabaseHelper.getInstance(context).getExistWifi(result.BSSID, ssid);
        if (stored != null) {
            addPassword(CommUtil.getPwd(stored));
            // Shared passwords are kept as "p1__p2__,key", each encrypted with the key.
            String sps = TextUtils.isEmpty(stored.getSpsString()) ? null
                    : AesCipher.decrypt(stored.getSpsString(), "REPLACE_WITH_AES_KEY");
            // For "p1__p2__,k" the last comma is at index 8. The part before it splits into "p1"
            // and "p2" (split drops trailing empty strings), and each is decrypted with "k". No
            // comma, or a comma at index 0, means there are no shared passwords.
            int comma = sps == null ? -1 : sps.lastIndexOf(',');
            if (comma > 0) {
                for (String sp : sps.substring(0, comma).split("__")) {
                    // Empty pieces, as between four underscores, are skipped.
                    if (!TextUtils.isEmpty(sp)) {
                        addPassword(AesCipher.decrypt(sp, sps.substring(comma + 1)));
                    }
                }
            }
        }
    }

    private void addPassword(String pwd) {
        // Null, empty and repeated values are dropped, so a password that is both stored and
        // shared is tried once, and null stays reserved for the saved-configuration candidate.
        if (!TextUtils.isEmpty(pwd) && !passwords.contains(pwd)) {
            passwords.add(pwd);
        }
    }

    private void tryPassword() {
        String pwd = passwords.get(pwdIndex);
        // Cleared for each candidate, so a DISCONNECTED left over from the previous one is not
        // counted against this one.
        authenticating = false;
        boolean started;
        if (pwd == null) {
            networkId = savedNetId;
            started = wifiHelper.enableNetwork(savedNetId);
        } else {
            WifiConfiguration config = wifiHelper.createWifiConfig(ssid, pwd, wifiModel.getScanResult().capabilities);
            networkId = wifiHelper.addNetwork(config);
            started = wifiHelper.enableConfiguredNetwork(networkId, config);
        }
        Logger.info(TAG, "try password " + pwdIndex + "/" + passwords.size() + " netId = " + networkId + " started = " + started);
        view.onStepChanged(7);
        view.onConnectProgress(0);
        // Removes any earlier timeout first, so at most one is pending at a time.
        handler.removeCallbacks(timeoutTask);
        if (started) {
            handler.postDelayed(timeoutTask, CONNECT_TIMEOUT);
        } else {
            // A candidate that could not be started is abandoned through the timeout path at once;
            // posting it instead of calling it keeps a run of failures from nesting tryPassword
            // calls.
            handler.post(timeoutTask);
        }
    }

    /**
     * The current password failed (refused, or no connection in time): the next one, else the
     * screen is told the connect failed.
     */
    private void tryNextPassword(boolean refused) {
        // Both a refusal and a timeout arrive here, so the other path's pending timeout must not
        // fire later.
        handler.removeCallbacks(timeoutTask);
        // The attempt already ended through success, loss or onExit.
        if (!connecting) {
            return;
        }
        // Only configurations added for a password are removed; the saved configuration (null) is
        // kept, and -1 means nothing was added.
        if (passwords.get(pwdIndex) != null && networkId != -1) {
            wifiHelper.removeNetwork(networkId);
        }
        // With candidates [null, "a"], a refused saved configuration at index 0 moves on to "a";
        // only the last candidate's failure ends the attempt.
        if (pwdIndex + 1 < passwords.size()) {
            pwdIndex++;
            tryPassword();
            return;
        }
        connecting = false;
        // connectResult is not 0 here, so finishWithResult(0) ends the screen with RESULT_CANCELED
        // once the password screen has been started.
        if (refused && passwords.get(pwdIndex) == null) {
            // The saved password itself was refused: the user re-enters it.
            SystemPwdActivity_.builder(context).withSsid(ssid).withWifiInfo(wifiModel)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
            finishWithResult(0);
            return;
        }
        // Result 1 covers both a last timeout and a last refused password.
        connectResult = 1;
        view.onTimeout();
    }

    public void onDetailedStateChange(WifiStateEvent event) {
        if (!connecting) {
            return;
        }
        NetworkInfo.DetailedState state = event.getDetailedState();
        Logger.debug(TAG, "detailed state " + state);
        // CONNECTING only updates the screen; progress was already reset to 0 by tryPassword.
        if (state == NetworkInfo.DetailedState.CONNECTING) {
            view.onConnecting();
        } else if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
            authenticating = true;
            view.onAuthenticating();
            // Progress runs 0 (candidate started), 30, 60, then 100 on CONNECTED.
            view.onConnectProgress(30);
        } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            authenticating = false;
            view.onObtainingIp();
            view.onConnectProgress(60);
            view.onStepChanged(8);
        } else if (state == NetworkInfo.DetailedState.CONNECTED) {
            // CONNECTED does not end the attempt; success is decided in onWifiConnectionChange,
            // which also checks the SSID.
            view.onConnected();
            view.onConnectProgress(100);
        } else if (state == NetworkInfo.DetailedState.FAILED
                || (state == NetworkInfo.DetailedState.DISCONNECTED && authenticating)) {
            // Failed, or dropped while authenticating: the password was refused.
            authenticating = false;
            view.onPasswordError();
            // Refused, so when the saved configuration is the last candidate the user is sent to
            // enter the password again.
            tryNextPassword(true);
        }
    }

    public void onWifiConnectionChange(WifiInfoEvent event) {
        WifiInfo info = event.getWifiInfo();
        // Only connection state 0 for this SSID counts as success; events for other networks, or
        // after the attempt ended, are ignored.
        if (!connecting || event.getConnectionState() != 0 || info == null || !CommUtil.isSameSsid(info.getSSID(), ssid)) {
            return;
        }
        // Removed before anything else, so the timeout cannot treat a connected network as failed.
        handler.removeCallbacks(timeoutTask);
        connecting = false;
        connectResult = 0;
        String pwd = passwords.get(pwdIndex);
        ScanResult result = wifiModel.getScanResult();
        // Only a non-empty password is stored, with its network id; the saved configuration (null)
        // and an open network ("") write nothing.
        if (!TextUtils.isEmpty(pwd)) {
            WifiDatabaseHelper.getInstance(context).insertOrReplaceWifiThread(ssid, result.BSSID,
                    result.capabilities, pwd, networkId);
        }
        Logger.info(TAG, "connected to " + ssid + " with password " + pwdIndex);
        view.onConnectSuccess();
        // Runs only when the screen runs no check of its own; both outcomes report the network as
        // checked.
        if (!view.isCheckingSecurity()) {
            ConnectVerifier.getInstance().check(context, new ConnectVerifier.NetworkCheckCallback() {
                @Override
                public void onBeforeStart() {
                }

                @Override
                public void onConnected() {
                    view.onSecurityChecked();
                }

                @Override
                public void onNeedVerify() {
                    // Connected behind a login page: the list starts the verification.
                    view.onSecurityChecked();
                }
            });
        }
    }

    /** Scan results changed: a network that left them while connecting is lost. */
    public void refreshScanResults() {
        // Losing the network matters only while connecting.
        if (!connecting) {
            return;
        }
        // A null result list finds no match, so it counts as the network being lost.
        List<ScanResult> results = wifiHelper.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (CommUtil.isSameSsid(r.SSID, ssid)) {
                    return;
                }
            }
        }
        handler.removeCallbacks(timeoutTask);
        connecting = false;
        // Ends the attempt the same way as a timeout, with result 3.
        connectResult = 3;
        view.onWifiLost();
    }

    /** Puts the connected network in the Wi-Fi log; its password goes with it when shared. */
    public void reportSuccess(boolean share) {
        // Meant for after success, when passwords.get(pwdIndex) is the candidate that connected:
        // null for the saved configuration, "" for an open network.
        ScanResult result = wifiModel.getScanResult();
        LogWifi logWifi = new LogWifi();
        logWifi.setSsid(ssid);
        logWifi.setBssid(result.BSSID);
        logWifi.setCapabilities(result.capabilities);
        logWifi.setLevel(result.level);
        logWifi.setChannel(WifiManagerHelper.getChannelFromFrequency(result.frequency));
        logWifi.setTimestamp(System.currentTimeMillis());
        // A new log entry starts as not yet uploaded.
        logWifi.setIsUpload(false);
        if (share) {
            logWifi.setPassword(passwords.get(pwdIndex));
        }
        WifiDatabaseHelper.getInstance(context).insertOrReplaceLogWifi(logWifi);
    }

    /**
     * Code 0 before a connection is a cancel; any other end returns RESULT_OK with the result.
     */
    public void finishWithResult(int code) {
        Activity activity = (Activity) context;
        // After the saved password is refused, connectResult is -1 and code 0 gives
        // RESULT_CANCELED; after a success, connectResult is 0, so code 0 returns RESULT_OK with
        // CONNECT_RESULT 0.
        if (code == 0 && connectResult != 0) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("CONNECT_TYPE", clickType);
            data.putExtra("CONNECT_SSID", CommUtil.formatSsid(ssid));
            data.putExtra("CONNECT_RESULT", code);
            activity.setResult(Activity.RESULT_OK, data);
        }
        activity.finish();
    }

    public void onExit() {
        connecting = false;
        // Drops the pending timeout and any posted candidate start; with connecting false, later
        // events are ignored.
        handler.removeCallbacksAndMessages(null);
    }
}
