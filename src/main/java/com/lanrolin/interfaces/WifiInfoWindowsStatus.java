/*
 * Keeps the Wi-Fi header's current panel as one ConnectionState value, plus the listener for its
 * connect buttons. Each show method writes one constant into connectState and touches no view. An
 * override that skips super therefore leaves connectState naming the previous panel.
 */
package com.lanrolin.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the Wi-Fi status header: records which state panel is current and holds the listener
 * for its connect buttons. Subclasses switch the panels and call super to record the state.
 */
public class WifiInfoWindowsStatus extends FrameLayout {

    /**
     * Each show method sets one of these constants. UNKONWN is set by none of them and holds only
     * until the first show call.
     */
    public enum ConnectionState {
        UNKONWN,
        UnConnectSearch,
        UnConnectNormal,
        UnConnectFoundVip,
        UnConnectFoundAvailableWifi,
        ConnectComplete,
        ConnectNoInternet,
        ConnectPublicChecking,
        ConnectPublicComplete,
        ConnectPublicUnVerify,
        ConnectPublicUnVerifyMatched,
        ConnectPublicUnVerifyMatchedUnJoin,
        ConnectPublicVIP
    }

    public interface ItemListener {
        /**
         * The "connect" button of the VIP-found panel.
         */
        void onConnectClicked();

        /**
         * The "connect" button of the available-Wi-Fi panel.
         */
        void onAvailableConnectClicked();
    }

    /**
     * Starts as UNKONWN and is protected, so subclasses read it directly to know which panel is
     * up.
     */
    protected ConnectionState connectState = ConnectionState.UNKONWN;
    /**
     * Null until setItemListener runs; this class never calls it.
     */
    protected ItemListener itemListener;

    public WifiInfoWindowsStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Like every show method below, no panel changes here, and repeated calls simply rewrite the
     * same value.
     */
    public void showUnConnectSearch() {
        connectState = ConnectionState.UnConnectSearch;
    }

    public void showUnConnectNormal() {
        connectState = ConnectionState.UnConnectNormal;
    }

    public void showFoundVip() {
        connectState = ConnectionState.UnConnectFoundVip;
    }

    public void showFoundAvailableWifi() {
        connectState = ConnectionState.UnConnectFoundAvailableWifi;
    }

    public void showConnectComplete() {
        connectState = ConnectionState.ConnectComplete;
    }

    public void showNoInternet() {
        connectState = ConnectionState.ConnectNoInternet;
    }

    public void showPublicChecking() {
        connectState = ConnectionState.ConnectPublicChecking;
    }

    public void showPublicComplete() {
        connectState = ConnectionState.ConnectPublicComplete;
    }

    public void showPublicUnVerify() {
        connectState = ConnectionState.ConnectPublicUnVerify;
    }

    public void showPublicUnVerifyMatched() {
        connectState = ConnectionState.ConnectPublicUnVerifyMatched;
    }

    public void showPublicUnVerifyMatchedUnJoin() {
        connectState = ConnectionState.ConnectPublicUnVerifyMatchedUnJoin;
    }

    public void showPublicVip() {
        connectState = ConnectionState.ConnectPublicVIP;
    }
}
