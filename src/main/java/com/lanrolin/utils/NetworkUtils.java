/*
 * Answers connectivity questions through ConnectivityManager and, on Android 5.0 and above, can
 * pin the whole process's traffic to Wi-Fi. The status methods read the per-type NetworkInfo for
 * Wi-Fi and mobile, and most count a type as connected only when isConnected is true and the state
 * is CONNECTED. bindWifiNetwork requests a Wi-Fi network and binds the process once one becomes
 * available. The pending request lives in sWifiCallback, guarded by the NetworkUtils class lock,
 * and a later call with isWifiOnly false cancels it and restores default network selection.
 */
package com.lanrolin.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import java.lang.reflect.Method;

public class NetworkUtils {

    private static final String TAG = "NetWorkUtils";

    /**
     * At most one Wi-Fi request is pending at a time. It is replaced on each Wi-Fi-only bind and
     * cleared when its onAvailable runs or on cancel, always under the NetworkUtils.class lock.
     */
    private static ConnectivityManager.NetworkCallback sWifiCallback;

    /**
     * 判断移动网络是否打开
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean isMobileDataSwitchOpen = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        Class cmClass = connectivityManager.getClass();

        Method method = null;
        try {
            // getMobileDataEnabled is not public API, so it is reached by reflection; any failure
            // leaves the result false.
            method = cmClass.getMethod("getMobileDataEnabled");
            isMobileDataSwitchOpen=(boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "isMobileDataSwitchOpen" + e.toString());
        }
        Logger.debug(TAG, "isMobileDataSwitchOpen   " + isMobileDataSwitchOpen);
        return isMobileDataSwitchOpen;
    }
    
    
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile_info = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        Logger.debug(TAG, "mobile state = " + (mobile_info !=
                null ? mobile_info.getState() : ""));
        // Both checks must pass; a null NetworkInfo, for example on a device without a mobile
        // radio, gives false.
        if (mobile_info != null && mobile_info.isConnected() &&
                mobile_info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    public static boolean isWifiConnecting(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi_info = connectivityManager.
                getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the CONNECTING state counts, so a Wi-Fi network that is already connected returns
        // false.
        if (wifi_info != null &&
                wifi_info.getState() == NetworkInfo.State.CONNECTING) {
            return true;
        }
        return false;
    }

    /**
     * 判断WIFI或者移动网络是否连接
     */
    public static boolean isWifiOrMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi_info = connectivityManager.
                getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile_info = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        Logger.debug(TAG, "wifi state = " + (wifi_info !=
                null ? wifi_info.getState() : ""));
        Logger.debug(TAG, "mobile state = " + (mobile_info !=
                null ? mobile_info.getState() : ""));


        // Wi-Fi is checked first, but either type being connected gives true.
        if (wifi_info != null && wifi_info.isConnected() &&
                wifi_info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else if (mobile_info != null && mobile_info.isConnected() &&
                mobile_info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * WIFI 连接返回 1，移动网络连接返回 2，否则返回 0
     */
    public static int getNetworkType(Context context) {
        int result = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi_info = connectivityManager.
                getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile_info = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        Logger.debug(TAG, "wifi state = " + (wifi_info !=
                null ? wifi_info.getState() : ""));
        Logger.debug(TAG, "mobile state = " + (mobile_info !=
                null ? mobile_info.getState() : ""));


        if (wifi_info != null && wifi_info.isConnected() &&
                wifi_info.getState() == NetworkInfo.State.CONNECTED) {
            // TYPE_WIFI has the value 1, matching the documented return code. Mobile returns the
            // literal 2 because TYPE_MOBILE is 0 and would be indistinguishable from no
            // connection.
            return ConnectivityManager.TYPE_WIFI;
        } else if (mobile_info != null && mobile_info.isConnected() &&
                mobile_info.getState() == NetworkInfo.State.CONNECTED) {
            return 2;
        }

        // result is never reassigned, so falling through always returns 0.
        return result;
    }

    /**
     * android 5.0 及以上获取 WIFI 的 Network
     */
    public static Network getWifiNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        Network wifi_network = null;
        // Below Android 5.0 the loop is skipped and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network network : networks) {
                networkInfo = connectivityManager.getNetworkInfo(network);
                // The first network whose type is Wi-Fi wins, whether or not it is connected; null
                // means no Wi-Fi network was found.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifi_network = network;
                    return wifi_network;
                }
            }
        }
        return wifi_network;
    }

    /**
     * android 5.0 绑定指定的网络
     *
     * @param isWifiOnly 是否用WiFi
     */
    public static void bindWifiNetwork(Context context, final boolean isWifiOnly) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            Logger.info(TAG, "setTransportTypeWifi: isWifiOnly = " + isWifiOnly);
            if (isWifiOnly) {
                //设置具有WiFi传输能力
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                // The old request is cancelled and the new callback stored under the same lock
                // that onAvailable takes, so a callback from a replaced request cannot bind the
                // process.
                synchronized (NetworkUtils.class) {
                    cancelWifiRequest(connectivityManager);
                    sWifiCallback = new ConnectivityManager.NetworkCallback() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            synchronized (NetworkUtils.class) {
                                // A callback that was replaced or cancelled sees a different
                                // sWifiCallback and returns without binding.
                                if (sWifiCallback != this) {
                                    return;
                                }
                                sWifiCallback = null;
                                String typename = connectivityManager.getNetworkInfo(network).getTypeName();
                                Logger.info(TAG, "onAvailable type = " + connectivityManager.getNetworkInfo(network).getType() + " type_name = " + typename);
                                // The request is one-shot: the callback unregisters itself after
                                // the first available network, so later Wi-Fi changes do not
                                // rebind the process.
                                connectivityManager.unregisterNetworkCallback(this);

                                // Android 6.0 and above use bindProcessToNetwork, while 5.0 and
                                // 5.1 use the older static setProcessDefaultNetwork; either binds
                                // the sockets the process opens afterwards to this network.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    connectivityManager.bindProcessToNetwork(network);
                                } else {
                                    //5.0 5.1
                                    ConnectivityManager.setProcessDefaultNetwork(network);
                                }
                            }
                        }
                    };
                    // The request stays open until a Wi-Fi network appears or another call to this
                    // method cancels it.
                    connectivityManager.requestNetwork(builder.build(), sWifiCallback);
                }
            } else {
                // 5.0 之后 解绑/恢复WLAN、4G网络的进程选择
                cancelWifiRequest(connectivityManager);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Passing null clears the binding so the system chooses the default network
                    // again.
                    connectivityManager.bindProcessToNetwork(null);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                    }
                }

                Logger.info(TAG, "setTransportTypeWifi: type_all ");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static synchronized void cancelWifiRequest(ConnectivityManager connectivityManager) {
        // Synchronized on the class like the blocks above; the lock is reentrant, so the call made
        // from inside the synchronized block in bindWifiNetwork does not block.
        if (sWifiCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(sWifiCallback);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "cancelWifiRequest" + e.toString());
            }
            sWifiCallback = null;
        }
    }


}
