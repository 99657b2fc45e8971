/*
 * Callbacks WifiConnectPresenter makes into a connect screen. The required methods report each
 * step of a connection. The default methods let a screen opt in to timeout, success, loss and
 * check-position events, and to handing over its own password.
 */
package com.lanrolin.activities.wificonnect;

/**
 * What WifiConnectPresenter tells a connect screen. The first group follows the connection's
 * detailed states (BaseConnectActivity answers them); the hooks with a default body move the
 * screens' security-check view and are overridden by the screens that show one.
 */
public interface WifiConnectView {

    /** True while the screen runs its own security check, so the presenter starts none. */
    boolean isCheckingSecurity();

    void onConnecting();

    void onAuthenticating();

    void onObtainingIp();

    void onConnected();

    void onDisconnected();

    /**
     * Called when there is no network to connect to, or no candidate to try.
     */
    void onConnectFailed();

    /**
     * Called for each refused candidate, before the presenter moves to the next one.
     */
    void onPasswordError();

    /** Percent of the connection steps done. */
    void onConnectProgress(int progress);

    /** No connection within the time limit, or every password was refused. */
    default void onTimeout() {
    }

    /** The connected network was checked. */
    default void onSecurityChecked() {
    }

    /** A connection with a password starts: the screen shows its check. */
    default void onPasswordRequired() {
    }

    default void onConnectSuccess() {
    }

    /**
     * True when the screen hands the presenter the password to use (the password screen); false
     * when the presenter finds it (saved configuration, stored or shared passwords).
     */
    default boolean isAutoConnect() {
        // The default makes the presenter collect its own candidates.
        return false;
    }

    /** The network left the scan results while connecting. */
    default void onWifiLost() {
    }

    /** A check position of CheckSecurityView3 (7 connecting, 8 obtaining the address). */
    default void onStepChanged(int step) {
    }
}
