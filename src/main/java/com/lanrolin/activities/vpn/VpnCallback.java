package com.lanrolin.activities.vpn;

import android.content.Intent;

/**
 * Callbacks for the VPN screen: resume, VPN started or stopped, permission request, toggle and white list.
 */
public interface VpnCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void openWhiteList(boolean dismissDialog, boolean fromNotify);

    void onVpnStarted();

    void requestVpnPermission();

    void onVpnStopped();

    void toggleVpn();

}
