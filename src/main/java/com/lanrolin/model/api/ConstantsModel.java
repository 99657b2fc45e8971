/*
 * Read-only app constants from the server. They include the server time, the VIP SSID list, the
 * one-key version and an optional upgrade offer.
 */
package com.lanrolin.model.api;

import java.util.List;

/**
 * The answer of /api/wifi/constants: server time, VIP SSIDs, the one-key version and the upgrade offer.
 */
public class ConstantsModel {

    private long time;
    private List<String> ssidList;
    private int okv;
    /**
     * Null when the answer carries no upgrade block, so check it before reading its fields.
     */
    private Upgrade upgrade;

    public long getTime() {
        return time;
    }

    public List<String> getSsidList() {
        return ssidList;
    }

    public int getOkv() {
        return okv;
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }

    /** The newest app version; mode 1 forces the upgrade. */
    public static class Upgrade {
        private int versionCode;
        /**
         * Only the value 1 is defined as forcing; any other value is not forced.
         */
        private int mode;
        private String url;
        private String message;

        public int getVersionCode() {
            return versionCode;
        }

        public int getMode() {
            return mode;
        }

        public String getUrl() {
            return url;
        }

        public String getMessage() {
            return message;
        }
    }
}
