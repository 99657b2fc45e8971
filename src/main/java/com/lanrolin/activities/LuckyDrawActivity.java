/*
 * Shows a web page in a WebView and bridges it to native sharing and to network state. init sets
 * up the Facebook share dialog, hides the offline panel, configures the WebView with a script
 * interface named control, and loads pageUrl or, when that is empty, START_URL. Page script calls
 * the interface to share, rate or finish, and share outcomes go through handler, which runs page
 * functions such as FacebookShareCallback. Every network event from the Otto bus schedules one
 * debounced check. That check swaps the WebView and the offline panel and reloads the page when
 * the connection returns.
 */
package com.lanrolin.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.DeviceInfoUtils;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.NetworkUtils;
import com.lanrolin.utils.ShareUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LuckyDrawActivity
        extends BaseActivity
{
    /**
     * Log tag passed to every Logger.log call in this class.
     */
    private final String tag = LuckyDrawActivity.class.getSimpleName();

    /**
     * Status codes for updateUiForStatus: connected is 1, disconnected is 2.
     */
    private final int STATUS_CONNECTED = 1;
    private final int STATUS_DISCONNECTED = STATUS_CONNECTED + 1;

    /**
     * Delay before a successful share is reported to the page, 7000 ms; cancels, errors and bad
     * input are reported at once.
     */
    private final int SHARE_DELAY_MS = 7000;
    private final int NETWORK_CHECK_DELAY_MS = 2000;
    /**
     * Handler codes: 3 reloads the page and 4 runs the network check; they share one handler with
     * codes 1 and 2 below, so all four must stay distinct.
     */
    private final int MSG_LOAD_URL = 3;
    private final int MSG_CHECK_NETWORK = MSG_LOAD_URL + 1;
    /**
     * Default page, used whenever pageUrl is empty, both for loading and for deciding which links
     * stay inside the WebView.
     */
    private final String START_URL = "http://in.portal.example/";

    private final int MSG_FACEBOOK_CALLBACK = 1;
    private final int MSG_WHATSAPP_CALLBACK = MSG_FACEBOOK_CALLBACK + 1;


    LinearLayout loadingLayout;
    WebView webView;
    RelativeLayout unConnectLayout;

    // 默认不带参数
    String pageUrl = "";

    /**
     * Receives onActivityResult so that the callback registered on shareDialog can fire.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Set in init to this activity; used later for toasts, the installed-app check and
     * startActivity.
     */
    private Context appContext;


    /**
     * Bound to the back-to-home button; it ends the activity without touching WebView history.
     */
    void close()
    {
        finish();
    }

    /**
     * Must run only after webView, unConnectLayout and loadingLayout are assigned, because
     * initViews uses all three.
     */
    void init()
    {
        appContext = this;
        initViews();
    }

    private void initViews()
    {
        // The Facebook objects are created first because registerFacebookCallback needs both
        // shareDialog and callbackManager.
        initFacebook();
        // The offline panel stays hidden until a network check reports a disconnect.
        hideUnConnectLayout();
        setupWebView();
        loadUrl();

        registerFacebookCallback();
    }

    private void hideUnConnectLayout()
    {
        unConnectLayout.setVisibility(View.INVISIBLE);
    }

    private void initFacebook()
    {
        // The SDK is initialized with the application context before the dialog is built from this
        // activity.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    private void registerFacebookCallback()
    {
        // Outcomes are posted to handler rather than sent to the page directly. Success waits
        // SHARE_DELAY_MS before the page gets true; cancel and error send false at once.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(Sharer.Result result)
            {
                Logger.log(tag, "share facebook onsuccess");
                handler.sendMessageDelayed(handler.obtainMessage(MSG_FACEBOOK_CALLBACK, true), SHARE_DELAY_MS);
            }

            @Override
            public void onCancel()
            {
                Logger.log(tag, "share facebook cancel");
                handler.sendMessage(handler.obtainMessage(MSG_FACEBOOK_CALLBACK, false));
            }

            @Override
            public void onError(FacebookException error)
            {
                Logger.log(tag, "share facebook onError");
                handler.sendMessage(handler.obtainMessage(MSG_FACEBOOK_CALLBACK, false));
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @SuppressLint("JavascriptInterface")
    private void setupWebView()
    {
        // Script must be enabled for the page to call the object exposed as control; page script
        // can reach only methods marked @JavascriptInterface.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "control");
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public final void onReceivedTitle(WebView view, String title)
            {
                Logger.log(tag, "onReceivedTitle title  = " + title);
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, String url)
            {
                Logger.log(tag, "onLoadResource url = " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Logger.log(tag, "shouldOverrideUrlLoading url = " + url);
                Uri target = Uri.parse(url);
                // A link stays in the WebView only when its host equals the start page's host,
                // ignoring case. Links to any other host, and URLs without a host such as a mailto
                // link, are sent to an ACTION_VIEW intent. Example: with a start host of
                // a.example, a link to b.example/x opens outside and returns true. If the start
                // URL itself has no host, every link opens outside.
                Uri start = Uri.parse(TextUtils.isEmpty(pageUrl) ? START_URL : pageUrl);
                if (target.getHost() == null || !target.getHost().equalsIgnoreCase(start.getHost()))
                {
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // When no app handles the URL it is only logged, and returning true below
                        // means the WebView does not load it either.
                        Logger.log(tag, "no activity for url = " + url);
                    }
                    return true;
                }
                // Same host: the default handling lets the WebView load the link itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Logger.log(tag, "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Logger.log(tag, "onPageFinished  url = " + url);

                // The loading panel is hidden after the first finished page; nothing in this class
                // shows it again.
                if (loadingLayout.getVisibility() == View.VISIBLE)
                {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse
                    errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);
                Logger.log(tag, "onreceivehttpError");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.log(tag, "onreceivehttpError");
            }
        });
    }

    public void loadUrl()
    {

        // TextUtils.isEmpty covers both null and the empty string, so either one loads START_URL.
        if (TextUtils.isEmpty(pageUrl))
        {

            webView.loadUrl(START_URL);
        }
        else
        {
            webView.loadUrl(pageUrl);
        }

        // The log shows pageUrl, which is still empty when START_URL was the page loaded.
        Logger.log(tag, "----loadUrl = " + pageUrl);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Only the back key is consumed; every other key returns false without calling super.
        boolean keyUp = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            keyUp = true;
            // Back walks the WebView history first and finishes the activity only when there is no
            // earlier page.
            if (webView.canGoBack())
            {
                webView.goBack();
                Logger.log(tag, "  keyyp   cangoback  true");
            }
            else
            {
                finish();
                Logger.log(tag, "  keyyp   cangoback false");
            }

        }
        return keyUp;
    }

    /**
     * Exposed to page script as control. The platform calls these methods on a WebView thread, not
     * the main thread, so results that touch webView go back through handler.
     */
    public class MyJavaScriptInterface
    {
        @JavascriptInterface
        public void finishActivity()
        {
            Logger.log(tag, "finishActivity");
            finish();
        }

        @JavascriptInterface
        public void toLocalShare()
        {
            Logger.log(tag, "toLocalShare");
            // Fixed link inserted as the format argument of the share_content string.
            String shareUrl = "https://ad.apps.fm/heGTzhVtMMMIDslqEESVYl5KLoEjTszcQMJsV6-2VnHFDLXitVHB6BlL95nuoNYfQeEZn3yZvobN25oEP44P5ZqjtZvpAud4GLgcwEJ-Pzs";
            String content = getResources().getString(R.string.share_content, shareUrl);
            ShareUtils.shareText(LuckyDrawActivity.this, content);
        }

        @JavascriptInterface
        public void toGooglePlayRate()
        {
            Logger.log(tag, "togpreate");
            CommUtil.openGooglePlay(LuckyDrawActivity.this, getPackageName());
        }

        @JavascriptInterface
        public void toFacebookShare(String shareTitle, String shareTips, String shareUrl, String shareImageUrl)
        {
            Logger.log(tag, "toFacebookShare");

            // Title, tips and URL are required, and if any of them is null the page is told false
            // at once; the image URL may be null or empty.
            if (shareTitle == null || shareTips == null || shareUrl == null)
            {
                handler.sendMessage(handler.obtainMessage(MSG_FACEBOOK_CALLBACK, false));
            }
            else
            {
                showFacebookShare(shareTitle, shareTips, shareUrl, shareImageUrl);
            }
        }

        @JavascriptInterface
        public void toWhatsappShare(String shareContent)
        {
            // Null or empty content reports false immediately, and no app is checked or launched.
            if (TextUtils.isEmpty(shareContent))
            {
                handler.sendMessage(handler.obtainMessage(MSG_WHATSAPP_CALLBACK, false));
            }
            else
            {
                // startActivity returns no result from the target app, so true is reported
                // SHARE_DELAY_MS later whatever the user does there.
                if (CommUtil.isAppInstalled("com.whatsapp", appContext))
                {
                    shareToWhatsApp(shareContent);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_WHATSAPP_CALLBACK, true), SHARE_DELAY_MS);
                    Logger.log(tag, "  has whatsapp and share");
                }
                else
                {
                    handler.sendMessage(handler.obtainMessage(MSG_WHATSAPP_CALLBACK, false));
                    // When the app is missing, the page gets false first and the user also sees a
                    // toast.
                    ToastUtil.showToast(appContext, appContext.getResources().getString(R.string.lucky_draw_no_install_whatsapp));
                    Logger.log(tag, "  hadnt whatsapp ");
                }

                Logger.log(tag, "toWhatsappShare");
            }
        }

        @JavascriptInterface
        public void toInviteFriend()
        {
            // Only logs; no share, no intent and no callback to the page.
            Logger.log(tag, "toInviteFriend");
        }

        @JavascriptInterface
        public String getDeviceInfo()
        {
            // Returns the string built by DeviceInfoUtils.buildHeader; if it throws any of the
            // cipher exceptions below, the trace is printed and the page gets an empty string.
            try
            {
                String jsonStr = DeviceInfoUtils.buildHeader(appContext);
                Logger.log(tag, "jsonStr= " + jsonStr);
                return jsonStr;

            }
            catch (IllegalBlockSizeException e)
            {
                e.printStackTrace();
            }
            catch (InvalidKeyException e)
            {
                e.printStackTrace();
            }
            catch (BadPaddingException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchPaddingException e)
            {
                e.printStackTrace();
            }

            Logger.log(tag, "getDeviceInfo");
            return "";
        }
    }

    public void showFacebookShare(String shareTitle, String shareTips, String shareUrl, String shareImageUrl)
    {
        Logger.log(tag, "show facebook content  title  = " + shareTitle + " description = " + shareTips + " contentUrl =" + shareUrl + "  imageUrl = " + shareImageUrl);
        // If the dialog cannot show link content, nothing is shown and no callback is posted, so
        // the page hears nothing back.
        if (ShareDialog.canShow(ShareLinkContent.class))
        {
            // The image URL is added only when it is non-empty; otherwise the link is shared with
            // just its title, description and URL.
            if (TextUtils.isEmpty(shareImageUrl))
            {
                String descCache = shareTips;

                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(shareTitle)
                        .setContentDescription(descCache)
                        .setContentUrl
                                (Uri.parse(shareUrl))
                        .build();
                shareDialog.show(linkContent);
            }
            else
            {
                String descCache = shareTips;
                String imageCache = shareImageUrl;

                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(shareTitle)
                        .setContentDescription(descCache)
                        .setContentUrl(Uri.parse(shareUrl))
                        .setImageUrl(Uri.parse(imageCache))
                        .build();
                shareDialog.show(linkContent);
            }
            Logger.log(tag, " 1   show FacebookShareDialog  ");
        }

        Logger.log(tag, " 2   show FacebookShareDialog  ");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what delivers the share dialog's result to the callback
        // registered in registerFacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Logger.log(tag, " onactivity result");
    }

    private void shareToWhatsApp(String sharedText)
    {
        // ACTION_SEND with text/plain and an explicit package targets one app; callers check that
        // it is installed before this runs.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
        sendIntent
                .setType("text/plain");
        appContext.startActivity(sendIntent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }

    /**
     * One handler serves codes 1 to 4. For share results, obj carries a Boolean that is unboxed
     * back to boolean.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_FACEBOOK_CALLBACK:
                    boolean result = (boolean) msg.obj;
                    if (result)
                    {
                        // Loading a javascript: URL runs the page function FacebookShareCallback
                        // with the result.
                        webView.loadUrl("javascript:FacebookShareCallback(true)");
                    }
                    else
                    {
                        webView.loadUrl("javascript:FacebookShareCallback(false)");
                    }

                    Logger.log(tag, "  handler facebook callback  = " + result);
                    break;
                case MSG_WHATSAPP_CALLBACK:
                    boolean resultW = (boolean) msg.obj;
                    if (resultW)
                    {
                        // Same pattern as above, running the page function WhatsAppShareCallback.
                        webView.loadUrl("javascript:WhatsAppShareCallback(true)");
                    }
                    else
                    {
                        webView.loadUrl("javascript:WhatsAppShareCallback(false)");
                    }

                    Logger.log(tag, "  handler whatsApp callback  = " + resultW);
                    break;

                // Posted by updateUiForStatus 1000 ms after the WebView is shown again.
                case MSG_LOAD_URL:
                    loadUrl();
                    break;
                case MSG_CHECK_NETWORK:
                    Logger.log(tag, "-------------------msg newwork  ");
                    // Either a Wi-Fi or a mobile connection counts as connected; anything else
                    // shows the offline panel.
                    if (NetworkUtils.isWifiOrMobileConnected(appContext))
                    {
                        updateUiForStatus(STATUS_CONNECTED);
                    }
                    else
                    {
                        updateUiForStatus(STATUS_DISCONNECTED);
                    }
                    break;
            }
        }

    };


    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiInfoEvent)
    {
        int state = wifiInfoEvent.getConnectionState();
        // Removing the pending check before posting debounces the events. A burst of events ends
        // in one check 2000 ms after the last one; state is only logged.
        handler.removeMessages(MSG_CHECK_NETWORK);
        handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, NETWORK_CHECK_DELAY_MS);

        Logger.log(tag, "wifiConnectionChange state = " + state);
    }

    @Subscribe
    public void wifiEnable(WifiEnabledEvent wifiEnabledEvent)
    {
        // Same debounce as wifiConnectionChange, shared through the MSG_CHECK_NETWORK code.
        handler.removeMessages(MSG_CHECK_NETWORK);
        handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, NETWORK_CHECK_DELAY_MS);
        Logger.log(tag, "wifiEnable");
    }

    @Subscribe
    public void wifiDisabled(WifiDisabledEvent wifiDisabledEvent)
    {
        handler.removeMessages(MSG_CHECK_NETWORK);
        handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, NETWORK_CHECK_DELAY_MS);
        Logger.log(tag, "wifiDisable");
    }

    @Subscribe
    public void GPRSchange(GprsChangeEvent gprsChangeEvent)
    {
        // Mobile data changes go through the same single debounced check.
        handler.removeMessages(MSG_CHECK_NETWORK);
        handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, NETWORK_CHECK_DELAY_MS);
        Logger.log(tag, "gprs onchange");
    }


    /**
     * Connected shows the WebView and hides the offline panel, and reloads only if the WebView had
     * been hidden. Repeated connected checks therefore do not reload. Example: a disconnect hides
     * webView; the next connected check finds it INVISIBLE, shows it and reloads 1000 ms later.
     */
    private void updateUiForStatus(int status)
    {
        Logger.log(tag, " changeUi status = " + status);
        if (status == STATUS_CONNECTED)
        {
            boolean wasHidden = webView.getVisibility() == View.INVISIBLE;
            if (wasHidden)
            {
                webView.setVisibility(View.VISIBLE);
            }

            if (unConnectLayout.getVisibility() == View.VISIBLE)
            {
                unConnectLayout.setVisibility(View.INVISIBLE);
            }

            if (wasHidden)
            {
                // Any reload already pending is dropped, so at most one reload is queued.
                handler.removeMessages(MSG_LOAD_URL);
                handler.sendEmptyMessageDelayed(MSG_LOAD_URL, 1000);
            }

        }
        else if (status == STATUS_DISCONNECTED)
        {
            // Disconnected hides the WebView and shows the offline panel; nothing is reloaded and
            // the current page stays in place.
            if (webView.getVisibility() == View.VISIBLE)
            {
                webView.setVisibility(View.INVISIBLE);
            }

            if (unConnectLayout.getVisibility() == View.INVISIBLE)
            {
                unConnectLayout.setVisibility(View.VISIBLE);
            }
        }


    }

}
