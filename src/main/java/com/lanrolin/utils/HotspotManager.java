/*
 * Controls the device's Wi-Fi hotspot through hidden WifiManager methods reached by reflection,
 * and lists the devices attached to it by reading the kernel ARP table. One process-wide instance
 * is created lazily and loads the saved Wi-Fi configurations when it is built. Typical use builds
 * a configuration with createApConfig, stores it with setApConfig, then switches the hotspot on
 * with setHotspotEnabled, which reads the stored configuration back through getApConfig. The
 * reflective calls catch their checked failures and report false, null or WIFI_AP_STATE_FAILED
 * instead of throwing.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.lanrolin.interfaces.AClientScanResultListener;
import com.lanrolin.model.hotspot.ClientInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class HotspotManager {

    /**
     * Public, so callers can use the platform WifiManager directly alongside the reflective
     * wrappers.
     */
    public WifiManager wifiManager;
    /**
     * The application context is kept so the singleton holds that rather than the context passed
     * in; getClientList uses it to reach the main looper.
     */
    private Context appContext;

    private List<WifiConfiguration> configurations;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile HotspotManager sInstance;

    private static final String TAG = HotspotManager.class.getSimpleName();

    /**
     * 热点状态，顺序与 getWifiApState 返回值（大于等于10时减去10）对应
     */
    public enum WifiApState {
        WIFI_AP_STATE_DISABLING,
        WIFI_AP_STATE_DISABLED,
        WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }


    private HotspotManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.wifiManager = (WifiManager) context
                .getSystemService(context.WIFI_SERVICE);

        loadConfiguration();
    }

    /**
     * Only the context passed on the first call is used; later calls return the same instance and
     * ignore their argument.
     */
    public static HotspotManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HotspotManager.class) {
                if (sInstance == null) {
                    sInstance = new HotspotManager(context);
                }
            }
        }
        return sInstance;
    }


    public void loadConfiguration() {
        // getConfiguredNetworks can return null, which the log line allows for; the list is a
        // snapshot and is refreshed only when this method is called again.
        configurations = wifiManager.getConfiguredNetworks();
        Logger.debug("WifiAdmin", "mWifiConfiguration = " + (configurations == null ? "null" : configurations.size()));
    }


    /**
     * 创建一个WifiConfiguration
     * <p/>
     * password 为空时表示无密码，否则使用 WPA_PSK 方式加密
     */
    public WifiConfiguration createApConfig(String SSID, String password) {
        WifiConfiguration mConfiguration = new WifiConfiguration();
        mConfiguration.SSID = SSID;
        // TextUtils.isEmpty treats null and the empty string alike, so both produce an open
        // network with no key management.
        if (TextUtils.isEmpty(password)) {
            String defaultPass = "";
            mConfiguration.wepKeys[0] = defaultPass;
            mConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            mConfiguration.wepTxKeyIndex = 0;
        } else {
            // A non-empty password is stored as the WPA pre-shared key.
            mConfiguration.preSharedKey = password;
            mConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return mConfiguration;
    }

    public boolean setApConfig(WifiConfiguration mConfiguration) {
        boolean result = false;
        try {
            // setWifiApConfiguration is looked up on every call; if it is missing, inaccessible or
            // throws, the method returns false.
            Method method = this.wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            result = (boolean) method.invoke(wifiManager, mConfiguration);//set wifi config with our method
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * WiFi热点的开启关闭
     * <p>
     * setWifiApEnabled 方法用于开启/关闭热点，这个是一个隐藏的API，需要通过反射调用
     */
    public boolean setHotspotEnabled(boolean enable) {
        boolean result = false;
        // Read before anything changes and may be null if getApConfig failed; it is passed as-is
        // to setWifiApEnabled whether enabling or disabling.
        WifiConfiguration mConfiguration = getApConfig();
        try {
            if (enable) {
                // Wi-Fi stays off when the hotspot is later disabled, because nothing here turns
                // it back on.
                wifiManager.setWifiEnabled(false);  //关闭WiFi以开启热点
            }
            Method method = wifiManager.getClass()
                    .getMethod("setWifiApEnabled",
                            WifiConfiguration.class, boolean.class);
            // The hidden method's boolean result becomes the return value; any of the caught
            // reflection failures leaves it false.
            result = (boolean) method.invoke(wifiManager, mConfiguration, enable);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.debug("HotspotManagerHelp", "NoSuchMethodException  + e = " + e);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.debug("HotspotManagerHelp", "IllegalAccessException  + e = " + e);

        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger.debug("HotspotManagerHelp", "InvocationTargetException  + e = " + e);
        }
        return result;
    }

    /**
     * 主动获取当前热点的状态
     */
    public WifiApState getApState() {
        WifiApState wifiApState;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int i = (Integer) method.invoke(wifiManager);
            if (i >= 10) {
                i = i - 10;  // WIFI_AP_STATE  == i-10
            }
            WifiApState[] states = WifiApState.class.getEnumConstants();
            // Ordinals map directly: a raw 13 becomes 3, which is WIFI_AP_STATE_ENABLED. A value
            // outside 0 to 4 after the adjustment makes this array access throw, and the catch
            // turns that into WIFI_AP_STATE_FAILED, as it does any reflection failure.
            wifiApState = states[i];

        } catch (Exception e) {
            Logger.debug("HotspotManagerHelp", "e = " + e);
            wifiApState = WifiApState.WIFI_AP_STATE_FAILED;
        }
        return wifiApState;
    }

    /**
     * A failed state query counts as not enabled.
     */
    public boolean isApEnabled() {
        return getApState() == WifiApState.WIFI_AP_STATE_ENABLED;
    }


    /**
     * 获取Wi-Fi热点的配置
     */
    public WifiConfiguration getApConfig() {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            // Returns null when the hidden method cannot be found, cannot be accessed or throws;
            // setHotspotEnabled then passes that null on.
            method.setAccessible(true);
            WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
            return config;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取热点接入设备列表
     *
     * @param onlyReachables {@code false} if the list should contain unreachable (probably
     *                       disconnected) clients, {@code true} otherwise
     * @param callback       the callback
     */
    public void getClientList(final boolean onlyReachables, AClientScanResultListener callback) {
        // Uses a 300 ms reachability timeout for each ARP entry.
        getClientList(onlyReachables, 300, callback);
    }

    /**
     * 获取热点接入设备列表
     *
     * @param onlyReachables   {@code false} if the list should contain unreachable (probably
     *                         disconnected) clients, {@code true} otherwise
     * @param reachableTimeout Reachable Timout in miliseconds
     * @param callback         the callback
     */
    public void getClientList(final boolean onlyReachables, final int reachableTimeout, final AClientScanResultListener callback) {


        // The scan runs on a new thread because the file read and the reachability probes block;
        // the callback is always posted back to the main thread, even when the list is empty.
        Runnable runnable = new Runnable() {

            @Override
            @SneakyThrows
            public void run() {

                ArrayList<ClientInfo> result = new ArrayList<>();

                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Columns in /proc/net/arp are split on runs of spaces: 0 is the IP, 3 the
                        // MAC and 5 the device name.
                        String[] splitted = line.split(" +");

                        // Basic sanity check
                        if (splitted == null || splitted.length < 6)
                            continue;

                        String mac = splitted[3];

                        // In the header line of /proc/net/arp, column 3 is the word type, so this
                        // pattern drops the header along with malformed rows; it checks only the
                        // shape of the MAC, not that the digits are hex.
                        if (mac.matches("..:..:..:..:..:..")) {
                            // Entries are probed one after another, so with the default 300 ms
                            // timeout ten unreachable clients add about three seconds before the
                            // callback fires. When onlyReachables is false, unreachable clients
                            // are still added, flagged as not reachable.
                            boolean isReachable = InetAddress.getByName(splitted[0])
                                    .isReachable(reachableTimeout);

                            if (onlyReachables && !isReachable)
                                continue;

                            // Get ClientInfo for the given mac address
                            ClientInfo client = new ClientInfo(splitted[0], mac, splitted[5],
                                    isReachable);
                            result.add(client);
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the scan early, but the entries already collected are
                    // still delivered.
                    Logger.debug("HotspotManagerHelp", "getClientList Exception e = " + e.toString());
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException e) {

                        Logger.debug("HotspotManagerHelp", "getClientList IOException e = " + e.getMessage());
                    }
                }


                final ArrayList<ClientInfo> finalResult = result;
                // The Handler is bound to the main looper, so onWifiListLoaded runs on the UI
                // thread whichever thread called getClientList.
                new Handler(appContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onWifiListLoaded(finalResult);
                    }
                });

            }
        };
        new Thread(runnable).start();
    }


}
