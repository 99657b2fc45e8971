/*
 * Holds the saved verify record for one network and matches it against the network now in use.
 * notifyConnectState reads the record from AppPreferences and calls exactly one StateCallback
 * method.
 */
package com.lanrolin.model;

import android.content.Context;

import com.lanrolin.utils.AppPreferences;

/**
 * The last verify result saved for a network: -1 needs verification, 0 checking, 1 connected.
 */
public class PublicVerifyStateModel {

    private String ssid;
    private String bssid;
    private long time;
    private int state;

    public interface StateCallback {
        /** No record for this network (model may be null). */
        void onStateMismatch(PublicVerifyStateModel model);

        void onConnectComplete(PublicVerifyStateModel model);

        void onNeedVerify(PublicVerifyStateModel model);

        void onNoInternet(PublicVerifyStateModel model);
    }

    /**
     * Tells the callback what the saved record says about the network ssid/bssid.
     */
    public static void notifyConnectState(Context context, StateCallback callback, String ssid, String bssid) {
        PublicVerifyStateModel model = AppPreferences.getPublicVerifyInfo(context);
        // The record must exist and match. The SSID comparison is case-sensitive, and the BSSID
        // comparison ignores case. A null ssid argument can never match, so it goes to
        // onStateMismatch.
        if (model == null || !model.getSsid().equals(ssid) || !model.getBssid().equalsIgnoreCase(bssid)) {
            callback.onStateMismatch(model);
        } else if (model.getState() == 1) {
            callback.onConnectComplete(model);
        } else if (model.getState() == -1) {
            callback.onNeedVerify(model);
        } else {
            callback.onNoInternet(model);
        }
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
