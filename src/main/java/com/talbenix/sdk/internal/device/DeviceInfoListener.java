/*
 * Callback that receives a DeviceInfo once it is collected.
 */
package com.talbenix.sdk.internal.device;

import com.talbenix.sdk.internal.entity.DeviceInfo;

public interface DeviceInfoListener {
    void onDeviceInfoLoaded(DeviceInfo deviceInfo);
}
