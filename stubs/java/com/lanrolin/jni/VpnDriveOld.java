/*
 * Stand-in for the app's native VPN driver for Android 5.0 and older (a native library that is not in
 * the first commit and cannot be built here): the same contract as VpnDrive, so it runs VpnDrive's
 * loop, which reads the owning app's uid from /proc on those releases.
 */
package com.lanrolin.jni;

import android.net.VpnService;

public class VpnDriveOld {

    public static void startVpn(int tunFd, VpnService service) {
        VpnDrive.startVpn(tunFd, service);
    }

    public static void stopVpn() {
        VpnDrive.stopVpn();
    }
}
