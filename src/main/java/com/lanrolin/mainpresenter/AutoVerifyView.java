/*
 * Lets the Wi-Fi list drive a portal login without knowing how it runs, and read how many attempts
 * it has made.
 */
package com.lanrolin.mainpresenter;

import android.net.wifi.ScanResult;

/**
 * The automatic portal login the Wi-Fi list drives (AutoVerifyPresenterImpl).
 */
public interface AutoVerifyView {

    /** Logins started since the last reset; the list stops trying by itself after 3. */
    int getAttemptCount();

    void resetAttemptCount();

    /**
     * Signs in to the connected network with the device's phone number and the code the portal
     * sends by SMS. auto is true when the list starts it by itself (no progress view then).
     */
    void startVerify(boolean auto, String ssid, String bssid, ScanResult selected);

    /**
     * In AutoVerifyPresenterImpl, stopping sends no result to the listener and also closes the
     * progress dialog.
     */
    void stopVerify();

    boolean isVerifying();

    boolean isViewShown();

    void dismissVerifyView();

    /** Back pressed while the progress view shows: asks whether to stop, or closes that question. */
    void toggleCancelDialog();
}
