/*
 * An immutable value of four device strings; only the Android id has a getter, and the rest show
 * up only in toString.
 */
package com.talbenix.sdk.internal.entity;

import java.io.Serializable;

/**
 * The device facts the SDK sends with its requests; saved to a file once complete.
 */
public class DeviceInfo implements Serializable {
    /**
     * Fixed so that files saved earlier still deserialize while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final String androidId;
    private final String model;
    private final String osVersion;
    private final String language;

    public DeviceInfo(String androidId, String model, String osVersion, String language) {
        this.androidId = androidId;
        this.model = model;
        this.osVersion = osVersion;
        this.language = language;
    }

    public String getAndroidId() {
        return androidId;
    }

    @Override
    public String toString() {
        return "android_id=" + androidId + ", model=" + model + ", os=" + osVersion + ", language=" + language;
    }
}
