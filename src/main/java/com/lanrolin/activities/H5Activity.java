/*
 * Shows a web portal in a WebView while the app is bound to the Wi-Fi network, and reports the
 * browsing history back when the screen closes. init stores the context and runs setupPage, which
 * loads the verify page or the home page depending on whether a phone number and token are stored.
 * The page calls the "openfin" bridge to save those credentials or read the device id. Otto events
 * keep the Wi-Fi fields and the download banner current. Back presses and the floating icon both
 * end in finishWithHistory, which unbinds the network and returns the visited URLs.
 */
package com.lanrolin.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lanrolin.R;
import com.lanrolin.otto.model.DownloadEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.AppUpgrader;
import com.lanrolin.utils.ConnectVerifier;
import com.lanrolin.utils.DeviceInfoUtils;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NetworkUtils;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class H5Activity extends BaseActivity {

    private final String tag = H5Activity.class.getSimpleName();
    private static final String VERIFY_PAGE = "http://verify.example/welcome/app/index.html";
    private static final String HOME_PAGE = "http://portal.example/";

    WebView wvH5;

    TextView tvDownloadOverlay;

    RelativeLayout rlDownloadOverlay;
    RelativeLayout rlH5Intro;

    RelativeLayout ryH5Page;

    TextView tvWebViewLoading;

    ImageView ivHoverH5;
    private Context context;
    private String lastUrl = "";
    /**
     * Volatile because onPageStarted writes it on the UI thread while bridge calls read it in
     * isTrustedPage from the WebView's JavaScript thread.
     */
    private volatile String currentPageUrl = "";

    /**
     * Set to false at the end of the first onPageFinished, so the cache-mode reset there applies
     * only to later loads.
     */
    private boolean firstLoad = true;

    /**
     * When empty, loadHomePage falls back to HOME_PAGE; when set, isTrustedPage also accepts its
     * host.
     */
    String initialUrl = "";

    private String ssid = "";
    private WifiInfo wifiInfo;

    void init() {
        // Must run before the other methods: setupPage, updateDownloadOverlay and the bridge all
        // read context, and the bridge ignores calls while it is null.
        context = this;
        setupPage();
    }

    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent event) {
        int state = event.getConnectionState();
        WifiInfo info = event.getWifiInfo();
        // State 0 is the connected case; a null BSSID there is treated as not associated, so the
        // previous ssid is kept.
        if (state == 0) {
            if (info.getBSSID() == null) {
                wifiInfo = null;
            } else {
                wifiInfo = info;
                ssid = wifiInfo.getSSID();
            }
        } else {
            wifiInfo = null;
            // The toast runs before ssid is cleared because it names the network that was lost;
            // with an empty ssid nothing is shown.
            showDisconnectedToast();
            ssid = "";
        }
        Logger.log("WifiListFragment", "wifiConnectionChange state = " + state);
    }


    private void showDisconnectedToast() {
        if (!TextUtils.isEmpty(ssid)) {
            ToastUtil.showToast(this, getString(R.string.fragment_h5_wifi_disconnected, ssid));
        }
    }

    private void setupPage() {

        // Paired with the unbind in finishWithHistory.
        NetworkUtils.bindWifiNetwork(context,true);

        tvWebViewLoading.setVisibility(View.VISIBLE);

        loadSsid();

        setupWebView();

        showIntroIfNeeded();

        setupHoverClick();

        loadHomePage();

        playZoomIn();
    }

    private void loadSsid() {
        // Reads the current connection once at setup, so showDisconnectedToast can name the
        // network even if no event has arrived yet.
        wifiInfo = WifiManagerHelper.getInstance(this).updateConnectionInfo();
        ssid = wifiInfo.getSSID();
    }

    void hideIntro() {
        rlH5Intro.setVisibility(View.GONE);
        AppPreferences.setNeedShowHomeIntro(this, false);
    }

    private void showIntroIfNeeded() {
        if (AppPreferences.isNeedShowHomeIntro(this)) {
            rlH5Intro.setVisibility(View.VISIBLE);
        }
    }

    private void setupHoverClick() {
        ivHoverH5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps on the same view id are dropped, so the close animation and
                // finish run once.
                if (!FastClickUtil.isFastClick(v.getId())) {
                    finishWithHistory();
                }
            }
        });
    }

    private void finishWithHistory() {
        playZoomOut();
        Intent intent = new Intent();
        ArrayList<String> arrayList = new ArrayList<String>();
        WebBackForwardList webBackForwardList = wvH5.copyBackForwardList();
        // Copies every history entry, oldest first, so the caller receives the full trail and not
        // just the current page.
        for (int i = 0; i < webBackForwardList.getSize(); i++) {
            webBackForwardList.getItemAtIndex(i);
            arrayList.add(webBackForwardList.getItemAtIndex(i).getUrl());
        }
        // The extra is left off when history is empty; the caller then gets only last_url, which
        // stays "" if no page finished.
        if (arrayList.size() > 0) {
            intent.putStringArrayListExtra("history_urls", arrayList);
        }
        // Result code 1 carries both extras back.
        setResult(1, intent.putExtra("last_url", lastUrl));
        NetworkUtils.bindWifiNetwork(context,false);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDownloadOverlay();
    }

    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        wvH5.getSettings().setJavaScriptEnabled(true);//设置支持javascript脚本
        // Pages reach JsBridge as window.openfin; each bridge method checks the page host through
        // isTrustedPage before doing anything.
        wvH5.addJavascriptInterface(new JsBridge(),"openfin");

        // Images stay blocked until the first onPageFinished turns them back on, so text renders
        // before pictures download.
        wvH5.getSettings().setBlockNetworkImage(true);
        wvH5.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvH5.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onReceivedTitle(WebView view, String title) {

                Logger.log(tag, "onReceivedTitle title  = " + title);
            }
        });

        wvH5.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.log(tag, "onLoadResource url = " + url);

                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(tag, "shouldOverrideUrlLoading url = " + url);
                boolean resolved = false;
                // Any URL containing ".apk" is handed to AppUpgrader, and returning true stops the
                // WebView from navigating to it; other URLs keep the default handling.
                if (url.contains(".apk")) {
                    AppUpgrader.getInstance(context).download(url, AppUpgrader.DownloadType.H5_DOWNLOAD);
                    resolved = true;
                } else {
                    resolved = super.shouldOverrideUrlLoading(view, url);
                }

                return resolved;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.log(tag, "onPageStarted");
                // Recorded before the page runs script, so bridge calls made during loading are
                // checked against this page's host.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.log(tag, "onPageFinished  url = " + url);
                // lastUrl only changes when a load finishes, so a page that fails to start never
                // becomes the reported last URL.
                lastUrl = url;
                tvWebViewLoading.setVisibility(View.GONE);
                wvH5.getSettings().setBlockNetworkImage(false);


                super.onPageFinished(view, url);
                if (wvH5.canGoBack()) {
                    Logger.log(tag, "   ok   cangoback ");
                } else {
                    Logger.log(tag, "   no   cangoback ");
                }
                WebBackForwardList webBackForwardList = wvH5.copyBackForwardList();
                for (int i = 0; i < webBackForwardList.getSize(); i++) {
                    WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(i);
                    Logger.log(tag, "  oriUrl  = " + webHistoryItem.getOriginalUrl() + "  url = " + webHistoryItem.getUrl() + " title =" + webHistoryItem.getTitle());
                }

                // After the first load, a cache mode of LOAD_CACHE_ELSE_NETWORK is set back to
                // LOAD_NO_CACHE.
                if (!firstLoad) {
                    if (wvH5.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                        wvH5.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    }
                }

                if (firstLoad) {
                    firstLoad = false;
                }
            }
        });
    }

    @Subscribe
    public void onDownloadChanged(DownloadEvent event) {
        Logger.log(tag, "downloadApk id = " + event.getId() + " type  = " + event.getType());
        // Redraws from preferences instead of from the event, so the banner matches the stored ids
        // whatever the event type.
        updateDownloadOverlay();
    }

    private void updateDownloadOverlay() {
        String ids = AppPreferences.getDownloadIds(context);
        int count = 0;
        if (!TextUtils.isEmpty(ids)) {
            // Ids are stored comma-separated: "a,b,c" gives a count of 3.
            count = ids.split(",").length;
        }
        if (count > 0) {
            rlDownloadOverlay.setVisibility(View.VISIBLE);
            if (count == 1) {
                // With one download, the text after the first "/" names it: a stored value
                // "7/app.apk" shows "app.apk".
                tvDownloadOverlay.setText(getString(R.string.fragment_h5_downloading_single, ids.split("/")[1]));
            } else {
                tvDownloadOverlay.setText(getString(R.string.fragment_h5_downloading_muilt, "" + count));
            }
        } else {
            rlDownloadOverlay.setVisibility(View.GONE);
        }
    }

    public void loadHomePage() {
        // without a stored phone number and token the verify page is shown first
        if (TextUtils.isEmpty(AppPreferences.getPhoneNumber(context))
                || TextUtils.isEmpty(AppPreferences.getVerifyToken(context))){
            // Only the verify branch checks wvH5 for null; the other branch calls it directly.
            if(wvH5 != null) {
                wvH5.loadUrl(VERIFY_PAGE);
                Logger.log(tag, "----loadUrl for verify");
            }
        } else {
            if (TextUtils.isEmpty(initialUrl)) {
                wvH5.loadUrl(HOME_PAGE);
            } else {
                wvH5.loadUrl(initialUrl);
            }
        }
        // Logs initialUrl even when HOME_PAGE or VERIFY_PAGE was loaded.
        Logger.log(tag, "----loadUrl = " + initialUrl);

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Replays the zoom each time the window regains focus, for example when a dialog or
            // another activity goes away.
            playZoomIn();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean resolved = false;
        // Back steps through the page history first, then dismisses the intro, and only then
        // closes the screen. Every back key-up is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvH5.canGoBack()) {
                wvH5.goBack();
            } else if (rlH5Intro.getVisibility() != View.GONE) {
                hideIntro();
            } else {
                finishWithHistory();
            }
            resolved = true;
        }
        return resolved;
    }


    private void playZoomIn() {
        YoYo.with(Techniques.ZoomIn).duration(500L).playOn(ivHoverH5);
    }

    private void playZoomOut() {
        YoYo.with(Techniques.ZoomOut).duration(500L).playOn(ivHoverH5);
    }

    /** The bridge answers only pages on the hosts this screen loads itself. */
    private boolean isTrustedPage() {
        String host = Uri.parse(currentPageUrl).getHost();
        // Hosts are compared case-insensitively; a URL with no host, such as the initial "" before
        // any page starts, is rejected.
        return host != null && (host.equalsIgnoreCase(Uri.parse(VERIFY_PAGE).getHost())
                || host.equalsIgnoreCase(Uri.parse(HOME_PAGE).getHost())
                || !TextUtils.isEmpty(initialUrl) && host.equalsIgnoreCase(Uri.parse(initialUrl).getHost()));
    }

    private void clearSession() {
        // Runs right after the credentials are saved and the home page load is queued.
        ConnectVerifier.getInstance().verify(this, null);
    }

    public class JsBridge {

        @JavascriptInterface
        public void verifySuccess(String phone, String tk) {
            // Credentials are stored on the bridge thread; only the WebView load is posted to the
            // UI thread, because WebView methods must run there.
            if (context != null && isTrustedPage()) {
                AppPreferences.setPhoneNumber(context, phone);
                AppPreferences.setVerifyToken(context, tk);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wvH5.loadUrl(HOME_PAGE);
                    }
                });
                clearSession();
                Logger.log(tag, "----verifySuccess");
            }
        }

        @JavascriptInterface
        public String getDeviceID() {
            // Returns "" when the context is not ready or the page host is not accepted, so a page
            // cannot tell those cases apart from an empty id.
            String deviceId = "";
            if (context != null && isTrustedPage()) {
                deviceId = DeviceInfoUtils.getDeviceId(context);
                Logger.log(tag, "----getDeviceID deviceId = " + deviceId);
            }
            return deviceId;
        }
    }
}
