package com.lanrolin.activities.vpn;

import android.content.Intent;

/**
 * Callbacks for VPN preparation, state changes and user start, stop, cancel and retry actions.
 */
public interface VpnCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onVpnPrepared();

    void onVpnStateChanged(boolean enabled, boolean isRunning);

    void onStart();

    void onStop();

    void onCancel();

    void onRetry();

}
