package com.lanrolin.utils;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lanrolin.autoverify.support.PublicWifiPrefs;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether the current Wi-Fi reaches the internet or holds the user at a login portal: a GET
 * of ApiConfig.ServerUrls.checkUrl over the Wi-Fi network, redirects not followed, must answer 204.
 * Callbacks run on the main thread.
 */
public class ConnectVerifier {

    public interface NetworkCheckCallback {
        void onBeforeStart();

        void onConnected();

        void onNeedVerify();
    }

    private static ConnectVerifier instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ConnectVerifier getInstance() {
        if (instance == null) {
            instance = new ConnectVerifier();
        }
        return instance;
    }

    public void check(final Context context, final NetworkCheckCallback callback) {
        if (callback != null) {
            callback.onBeforeStart();
        }
        ApiConfig.loadBaseUrl(context);
        final String checkUrl = ApiConfig.ServerUrls.checkUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean connected = probe(context, checkUrl);
                Logger.info("ConnectVerifier", "check " + checkUrl + " connected = " + connected);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connected) {
                                callback.onConnected();
                            } else {
                                callback.onNeedVerify();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /** After a portal login: the old portal session cookie is dropped and the network checked again. */
    public void verify(Context context, NetworkCheckCallback callback) {
        PublicWifiPrefs.saveCookie(context, "");
        check(context, callback);
    }

    private boolean probe(Context context, String checkUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(checkUrl);
            Network wifi = Build.VERSION.SDK_INT >= 21 ? NetworkUtils.getWifiNetwork(context) : null;
            connection = (HttpURLConnection) (wifi != null ? wifi.openConnection(url) : url.openConnection());
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            return connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
        } catch (Exception e) {
            Logger.warn("ConnectVerifier", "probe failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
