/*
 * Wraps Android's WifiManager in a process-wide singleton for switching Wi-Fi on and off,
 * scanning, connecting and managing saved network configurations. It caches the saved
 * configuration list and re-reads it from the system before most lookups. A map from quoted SSID
 * plus security code to configuration lets getNetworkId and containsConfig match scan results to
 * saved networks. The codes come from two functions that must agree: securityFromCapabilities for
 * scan-result strings and securityFromConfig for saved configurations. Both yield "0" none, "1"
 * WEP, "2" PSK and "3" EAP. Static helpers convert RSSI to levels and frequencies to channels, and
 * check whether a network needs a password.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiManagerHelper {
    private static final String TAG = WifiManagerHelper.class.getSimpleName();
    /**
     * volatile works with the double-checked lock in getInstance, so no thread can see a partly
     * built instance.
     */
    private static volatile WifiManagerHelper instance;
    /**
     * This field is public and can be reassigned. Methods that check it for null fetch the service
     * again from the stored context, while others, such as getWifiState, use it directly.
     */
    public WifiManager wifiManager;
    private WifiInfo wifiInfo;
    /**
     * A snapshot of the system's saved networks, replaced on every refreshConfiguredNetworks call.
     * It may be null, and each reader checks for that before iterating.
     */
    private List<WifiConfiguration> configuredNetworks;
    private Map<String, WifiConfiguration> configMap = new HashMap<>();
    private Context context;
    /**
     * Time of the last startScan in milliseconds. Zero means no scan has run yet, so the first
     * scanWifi always passes the time check.
     */
    private long lastScanTime = 0;

    private WifiManagerHelper(Context context) {
        // The application context is kept instead of the caller's. The first caller's context is
        // the only one this singleton ever uses.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        refreshConfiguredNetworks();
    }

    /**
     * Once the instance exists, the context argument of later calls is ignored.
     */
    public static WifiManagerHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiManagerHelper.class) {
                if (instance == null) {
                    instance = new WifiManagerHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean isWifiConnected() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo == null ?  0 : wifiInfo.getIpAddress();

        boolean is_wifi_enable = wifiManager.isWifiEnabled();
        Logger.debug("WifiManagerHelp", "is_wifi_enable = " + is_wifi_enable + " ipAddress = " + ipAddress);
        // Wi-Fi counts as connected only when it is enabled and has an IP address. Enabled but not yet
        // holding an address (IP 0) reports false.
        if (!is_wifi_enable || ipAddress == 0)
        {
            System.out.println("**** WIFI is off");
            return false;
        }
        else
        {
            System.out.println("**** WIFI is on");
            return true;
        }
    }

    /**
     * 刷新当前保存的配置
     */
    public void refreshConfiguredNetworks() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        configuredNetworks = wifiManager.getConfiguredNetworks();
        Logger.debug("WifiAdmin", "mWifiConfiguration = " + (configuredNetworks == null ? "null" : configuredNetworks.size()));
    }

    /**
     * Keys are the quoted SSID, an underscore, and a security code. For example, "\"Home\"_2" is a
     * PSK network named Home. getNetworkId and containsConfig only see the results of the latest
     * rebuild. The list page and the service's reminder rebuild it from their worker threads.
     */
    public synchronized void rebuildConfigMap() {
        refreshConfiguredNetworks();
        // The map is refilled from the list just read, so configurations removed from the system
        // also leave the map. When the system returns null, the map stays empty. Two
        // configurations with the same SSID and security code share one key, and the later one
        // wins.
        configMap.clear();
        if (configuredNetworks != null) {
            for (WifiConfiguration conf : configuredNetworks) {
                configMap.put(conf.SSID + "_" + securityFromConfig(conf), conf);
            }
        }
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    /**
     * The hotspot is turned off first. Wi-Fi is then enabled only if it is not already on.
     */
    public void enableWifi() {
        HotspotManager hotspotManager = HotspotManager.getInstance(context);
        if (hotspotManager.isApEnabled()) {
            hotspotManager.setHotspotEnabled(false);
        }
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void scanWifi() {
        if (isWifiEnabled()) {
            if (wifiManager == null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
            // A scan needs two conditions: NetworkUtils reports no connection in progress, and
            // more than 2000 ms have passed since the last scan. Example: scans requested at 0 ms
            // and 1500 ms run only the first; another at 2100 ms runs. lastScanTime changes only
            // when a scan is actually started.
            if (!NetworkUtils.isWifiConnecting(context) && (System.currentTimeMillis() - lastScanTime) > 2000) {
                Logger.debug("WifiManagerHelp", "startScan");
                wifiManager.startScan();
                lastScanTime = System.currentTimeMillis();
            }
        }
    }

    public void disableWifi() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    public void disconnectWifi(boolean close) {
        updateConnectionInfo();
        Logger.debug("WifiAdmin", "disconnectWifi mWifiInfo = " + wifiInfo);
        // This acts only while on a known network, meaning a BSSID is present and networkId is not
        // -1. With close true, the network is also disabled, so the system does not rejoin it
        // automatically.
        if (wifiInfo != null && wifiInfo.getBSSID() != null && wifiInfo.getNetworkId() != -1) {
            if (close) {
                wifiManager.disableNetwork(wifiInfo.getNetworkId());
            }
            wifiManager.disconnect();
            // The cache is cleared so stale info is not read as the current connection; the next
            // updateConnectionInfo refills it.
            wifiInfo = null;
        }
    }

    public boolean addAndEnableNetwork(WifiConfiguration configuration) {
        boolean result = false;
        // addNetwork returns -1 on failure. The configuration is then saved and read back by
        // matching, and the id that gets enabled is the stored copy's id, not this returned one.
        // The result is false if the add, the save or the match fails.
        int networkId = wifiManager.addNetwork(configuration);
        Logger.debug("WifiAdmin", "addNetwork networkId = " + networkId + " paramWifiConfiguration=  " + configuration);
        if (networkId != -1 && wifiManager.saveConfiguration()) {
            // Wifi Configs may have been updated or added - read them back in
            WifiConfiguration config = findMatchingConfig(configuration);
            if (config != null) {
                // Passing true disables every other saved network, so the device tries only this
                // one.
                result = wifiManager.enableNetwork(config.networkId, true);
            }
        }
        return result;
    }

    /**
     * networkId is only tested against -1. The id actually enabled is the one findMatchingConfig
     * finds for the passed configuration.
     */
    public boolean enableConfiguredNetwork(int networkId, WifiConfiguration configuration) {
        boolean result = false;
        Logger.debug("WifiAdmin", "addNetwork networkId = " + networkId + " paramWifiConfiguration=  " + configuration);
        if (networkId != -1 && wifiManager.saveConfiguration()) {
            // Wifi Configs may have been updated or added - read them back in
            WifiConfiguration config = findMatchingConfig(configuration);
            if (config != null) {
                result = wifiManager.enableNetwork(config.networkId, true);
            }
        }
        return result;
    }

    public int addNetwork(WifiConfiguration configuration) {
        return wifiManager.addNetwork(configuration);
    }

    public boolean reconnect() {
        return wifiManager.reconnect();
    }

    /**
     * Searches and gets an existing wifi config matching the ssid, bssid and
     * security type of the given configuration.
     *
     * @param configuration the configuration to match up
     * @return the matching WifiConfiguration, or null if none is found
     */
    public WifiConfiguration findMatchingConfig(WifiConfiguration configuration) {
        WifiConfiguration retval = null;

        String ssid = configuration.SSID;
        // The SSID must be non-null. An empty SSID returns null without reading the saved list.
        if (ssid.length() == 0) {
            return null;
        }
        String bssid = configuration.BSSID;
        String type = securityFromConfig(configuration);
        refreshConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (config.SSID != null && CommUtil.isSameSsid(ssid, config.SSID)) {
                    // If the BSSID is specified on the network we must match it.
                    // A config BSSID of null or "any" matches every access point.
                    if (config.BSSID != null
                            && !"any".equals(config.BSSID)
                            && bssid != null
                            && !bssid.equals(config.BSSID))
                        continue;
                    // Once SSID and BSSID pass, the security code must match too. A saved PSK
                    // network named Home does not match an open configuration named Home. The
                    // first match in system order is returned.
                    if (type.equals(securityFromConfig(config))) {
                        return config;
                    }
                }
            }
        }
        return retval;
    }

    public WifiInfo updateConnectionInfo() {
        // The value is assigned and returned, so the cached field and the return value are the
        // same object.
        return wifiInfo = wifiManager.getConnectionInfo();
    }

    public boolean enableNetwork(int networkId) {
        return wifiManager.enableNetwork(networkId, true);
    }

    public boolean removeNetwork(int networkId) {
        return wifiManager.removeNetwork(networkId);
    }

    /**
     * 删除网络配置ssid对应的网络配置信息
     *
     * @param ssid wifi连接ssid
     * @return 是否实际删除了配置
     */
    public boolean removeNetworkBySsid(String ssid) {
        // The SSID is wrapped in quotes to compare against the quoted form that saved
        // configurations use. Only the first matching configuration is removed.
        ssid = "\"" + ssid + "\"";
        boolean result = false;
        Logger.info(TAG, "removeNetwork destStr " + ssid);
        int netId = -1;
        refreshConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                String configSsid = config.SSID;
                if (CommUtil.isSameSsid(configSsid, ssid)) {
                    netId = config.networkId;
                    break;
                }
            }
            if (netId != -1) {
                result = wifiManager.removeNetwork(netId);
            }
            // This runs whether or not a match was found, as long as the saved list could be read.
            // The cached connection info is dropped, configurations are saved and the list is read
            // again.
            wifiInfo = null;
            wifiManager.saveConfiguration();
            refreshConfiguredNetworks();
        }

        return result;
    }

    public boolean deleteNetworkBySsid(String ssid) {
        ssid = "\"" + ssid + "\"";
        boolean result = false;
        Logger.info(TAG, "deleteMoreCon   destStr   " + ssid);
        // This also refreshes configuredNetworks, so the null check below sees the current system
        // list.
        rebuildConfigMap();

        if (configuredNetworks == null) {
            // With no readable list, the current connection is still dropped and the method
            // returns false.
            wifiManager.disconnect();
        } else {
            updateConnectionInfo();
            // The network id of the current connection is used when it is the requested ssid;
            // otherwise the saved configurations are searched for it, so only the requested
            // network is removed.
            int netId = CommUtil.isSameSsid(wifiInfo.getSSID(), ssid) ? wifiInfo.getNetworkId() : -1;
            if (netId == -1) {
                for (WifiConfiguration config : configuredNetworks) {
                    String configSsid = config.SSID;
                    if (CommUtil.isSameSsid(configSsid, ssid)) {
                        netId = config.networkId;
                        break;
                    }
                }
            }
            Logger.debug("WifiAdmin", "netId = " + netId);
            if (netId != -1) {
                wifiManager.disableNetwork(netId);
                wifiManager.disconnect();
                // The result reports only whether removeNetwork succeeded.
                result = wifiManager.removeNetwork(netId);
            } else {
                // The current connection is dropped even when no configuration matches, and the
                // method returns false.
                wifiManager.disconnect();
                result = false;
            }

            wifiInfo = null;
            wifiManager.saveConfiguration();
            refreshConfiguredNetworks();
        }

        return result;
    }

    /**
     * Example: ssid Home with capabilities "[WPA2-PSK-CCMP][ESS]" looks up "\"Home\"_2" and
     * returns -1 if that key is absent. The method is synchronized with rebuildConfigMap, so a
     * lookup never runs in the middle of a clear and refill.
     */
    public synchronized int getNetworkId(String ssid, String capabilities) {
        return !configMap.containsKey(quoteSsid(ssid) + "_" + securityFromCapabilities(capabilities)) ?
                -1 :
                configMap.get(quoteSsid(ssid) + "_" + securityFromCapabilities(capabilities)).networkId;
    }

    public synchronized boolean containsConfig(String ssid, String capabilities) {
        return configMap.containsKey(quoteSsid(ssid) + "_" + securityFromCapabilities(capabilities));
    }

    /**
     * Order matters: WEP is tested first, then PSK, then EAP, so a string containing both PSK and
     * EAP yields "2". Anything else, such as "[ESS]", yields "0". The test is case-sensitive, and
     * a null string throws.
     */
    public String securityFromCapabilities(String capabilities) {
        if (capabilities.contains("WEP")) {
            return String.valueOf(1); // WEP
        } else if (capabilities.contains("PSK")) {
            return String.valueOf(2); // PSK
        } else if (capabilities.contains("EAP")) {
            return String.valueOf(3); // EAP
        }
        return String.valueOf(0); // none
    }

    private String securityFromConfig(WifiConfiguration config) {
        // PSK is checked before EAP, as in securityFromCapabilities. WEP is inferred only from a
        // key in slot 0 when neither WPA mode is set.
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return String.valueOf(2); // PSK
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return String.valueOf(3); // EAP
        }
        return (config.wepKeys[0] != null) ? String.valueOf(1) : String.valueOf(0);
    }

    @SuppressWarnings("deprecation")
    public WifiConfiguration createWifiConfig(String ssid, String preSharedKey, String capabilities) {
        Logger.debug("WifiAdmin", "createWifiConfig ssid = " + ssid + " capabilities = " + capabilities);
        String security = securityFromCapabilities(capabilities);

        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = quoteSsid(ssid);
        // All the bit sets are cleared, so only the flags set below apply.
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();

        // securityFromCapabilities returns only "0" to "3", so parseInt always gets a digit here.
        int sec = Integer.parseInt(security);
        int len = preSharedKey == null ? 0 : preSharedKey.length();
        switch (sec) {
            case 0: { // none
                wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
                break;
            }
            case 1: { // WEP
                wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
                wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
                if (len != 0) {
                    // A WEP key of 10, 26 or 58 hex digits is passed raw as hex. Any other key is
                    // quoted and used as an ASCII key. Example: "0123456789" stays raw, while
                    // "abcde" becomes "\"abcde\"". An empty or null key leaves slot 0 unset.
                    if ((len == 10 || len == 26 || len == 58)
                            && preSharedKey.matches("[0-9A-Fa-f]*")) {
                        wifiConfig.wepKeys[0] = preSharedKey;
                    } else {
                        wifiConfig.wepKeys[0] = '"' + preSharedKey + '"';
                    }
                }
                break;
            }
            case 2: { // PSK
                wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                if (len != 0) {
                    // Exactly 64 hex digits are taken as a raw key. Other text, such as
                    // "password1", becomes "\"password1\"" and is treated as a passphrase. An
                    // empty or null key leaves preSharedKey unset.
                    if (preSharedKey.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfig.preSharedKey = preSharedKey;
                    } else {
                        wifiConfig.preSharedKey = '"' + preSharedKey + '"';
                    }
                }
                break;
            }
            case 3: { // EAP
                // Enterprise network.
                wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
                // Only key management is set here; no EAP method, identity or credentials are
                // filled in.
                wifiConfig.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
                break;
            }
            default: {
                Log.e(TAG, "Invalid security type: " + sec);
                break;
            }
        }

        return wifiConfig;
    }

    /**
     * Null or empty input becomes "". Otherwise quotes are added unless the string is at least two
     * characters long and already starts and ends with a quote. So "Home" becomes "\"Home\"",
     * "\"Home\"" is unchanged, and a lone quote character is wrapped into three quotes.
     */
    public static String quoteSsid(String SSID) {
        if (TextUtils.isEmpty(SSID)) {
            SSID = "";
        } else {
            int length = SSID.length() - 1;
            if (!(length > 0 && SSID.charAt(0) == '"' && SSID.charAt(length) == '"')) {
                SSID = '"' + SSID + '"';
            }
        }

        return SSID;
    }

    public String getConnectedSsid() {
        // When no connection info is available, this returns the literal text "null", not a null
        // reference. Otherwise it returns the system's SSID string unchanged.
        return wifiManager.getConnectionInfo() == null ?
                "null" :
                wifiManager.getConnectionInfo().getSSID();
    }

    public String getConnectedBssid() {
        return wifiManager.getConnectionInfo() == null ?
                "null" :
                wifiManager.getConnectionInfo().getBSSID();
    }

    public boolean isWifiEnabled() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * Calculate signal level range 1-4
     */
    public static int getSignalLevel(int rssi) {
        // Example: -70 dBm gives calculateSignalLevel 2, so the level is 3. -55 or stronger gives
        // 4, and -100 or weaker gives 1.
        return calculateSignalLevel(rssi, 4) + 1;
    }

    /**
     * Calculates the level of the signal. This should be used any time a
     * signal is being shown.
     *
     * @param rssi      The power of the signal measured in RSSI.
     * @param numLevels The number of levels to consider in the calculated
     *                  level.
     * @return A level of the signal, given in the range of 0 to numLevels-1
     * (both inclusive).
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= -100) {
            return 0;
        } else if (rssi >= -55) {
            return numLevels - 1;
        } else {
            // 45 is the width of the span from -100 to -55. The product is truncated: with four
            // levels, -70 gives 30 * 3 / 45 = 2, and -56 gives 44 * 3 / 45 = 2.93, truncated to 2.
            float inputRange = 45.0F;
            float outputRange = (numLevels - 1);
            return (int) ((float) (rssi + 100) * outputRange / inputRange);
        }
    }

    public static int getChannelFromFrequency(int freq) {
        // Only 2.4 GHz channels 1 to 14 and 5 GHz channels 149 to 165 are covered. Any other
        // frequency, such as 5180, returns 0.
        int channel = 0;

        if (freq == 2412)
            channel = 1;
        else if (freq == 2417)
            channel = 2;
        else if (freq == 2422)
            channel = 3;
        else if (freq == 2427)
            channel = 4;
        else if (freq == 2432)
            channel = 5;
        else if (freq == 2437)
            channel = 6;
        else if (freq == 2442)
            channel = 7;
        else if (freq == 2447)
            channel = 8;
        else if (freq == 2452)
            channel = 9;
        else if (freq == 2457)
            channel = 10;
        else if (freq == 2462)
            channel = 11;
        else if (freq == 2467)
            channel = 12;
        else if (freq == 2472)
            channel = 13;
        else if (freq == 2484)
            channel = 14;
        else if (freq == 5745)
            channel = 149;
        else if (freq == 5765)
            channel = 153;
        else if (freq == 5785)
            channel = 157;
        else if (freq == 5805)
            channel = 161;
        else if (freq == 5825)
            channel = 165;

        return channel;
    }

    public static boolean isRequirePassword(String capabilities) {
        Logger.debug("WifiManagerHelp", "isRequirePassword capabilities = " + capabilities);
        // Upper-casing makes the check case-insensitive. Only WPA and WEP count, so "[ESS]"
        // returns false, and a null string throws.
        return (capabilities.toUpperCase().contains("WPA")
                || (capabilities.toUpperCase().contains("WEP")));
    }

    public static boolean isPublicWifi(List<ScanResult> wifiList, String bssid) {
        Logger.debug("WifiManagerHelp", "isPublic bssid = " + bssid);
        if (TextUtils.isEmpty(bssid)) {
            return false;
        }
        // The first scan result with the same BSSID decides: it is public only if it needs no
        // password. An empty BSSID, or no match in the list, returns false.
        for (int i = 0, size = wifiList.size(); i < size; i++) {
            Logger.debug("WifiManagerHelp", "isPublic current_bssid = " + bssid
                    + " bssid " + wifiList.get(i).BSSID);
            if (bssid.equals(wifiList.get(i).BSSID)) {
                return !isRequirePassword(wifiList.get(i).capabilities);
            }
        }
        return false;
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }
}
