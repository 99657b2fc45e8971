/*
 * Picks the first connected Wi-Fi network among all networks the system reports, so HttpRequest
 * can bind its connections to Wi-Fi. Before Lollipop, or when no Wi-Fi is connected, it returns
 * null and requests use the default route.
 */
package com.lanrolin.autoverify.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkFinder {

    @SuppressLint("NewApi")
    public static Network findWifiNetwork(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for (Network network : allNetworks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                // getNetworkInfo may return null for a network that has already gone away, hence
                // the null check before the type and connection tests.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()){
                    return network;
                }
            }
        }
        return null;
    }
}
