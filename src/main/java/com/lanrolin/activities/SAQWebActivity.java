/*
 * Full-screen web page with a title bar. init stores the context, sets up the WebView, sets the
 * title text and loads url. JavaScript is on, and a clipboard bridge is exposed to page script
 * under the name "control". The WebViewClient shows the loading overlay when a page starts and
 * hides it when the page finishes. Links whose scheme is not http, https or ftp are converted to
 * an Intent and started in another app when one can handle them. Views and the url/title fields
 * must be assigned before init runs.
 */
package com.lanrolin.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ToastUtil;

import java.net.URISyntaxException;

public class SAQWebActivity extends BaseActivity {

    /**
     * This field and the two views below are assigned from the layout by the subclass before init
     * is called; setUpWebView and bindData dereference them without null checks.
     */
    WebView webView;

    TextView titleText;

    RelativeLayout loadingLayout;

    private final String tag = SAQWebActivity.class.getSimpleName();

    private Context context;

    /**
     * Bound to the title bar's left button; it only finishes the activity.
     */
    void close() {
        finish();
    }

    /**
     * Defaults to empty; it is overwritten from the launch intent extras when they contain the
     * key.
     */
    String url = "";

    String title = "";

    /**
     * Stores context before anything that uses it, because ClipboardBridge.copy relies on context
     * for its toast.
     */
    void init() {
        context = this;
        setUp();
    }

    private void setUp() {
        // The WebView is configured before bindData calls loadUrl, so the clients and the bridge
        // are already in place for the first page.
        setUpWebView();
        bindData();
    }


    private void bindData() {
        titleText.setText(title);
        webView.loadUrl(url);
    }

    private void setUpWebView() {
        WebSettings web = webView.getSettings();
        web.setJavaScriptEnabled(true);
        // Page script can call control.copy(text); ClipboardBridge below receives the call.
        webView.addJavascriptInterface(new ClipboardBridge(), "control");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Logger.info(tag, "onReceivedTitle title  = " + title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.info(tag, "onLoadResource url = " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info(tag, "shouldOverrideUrlLoading url = " + url);
                // Returning true tells the WebView not to load the URL itself, because another app
                // was started for it; otherwise default handling applies.
                if (tryLaunchExternal(view, url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info(tag, "onPageStarted");
                // The overlay is shown for every page start, including redirects, and is hidden in
                // onPageFinished.
                loadingLayout.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.info(tag, "onPageFinished  url = " + url);
                // Hides the overlay only if it is visible, so repeated finish callbacks do nothing
                // more.
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Logger.info(tag, "onreceivehttpError");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.info(tag, "onreceivehttpError");
            }

        });
    }


    // Non-web schemes are handed to another app; returns true if one was started.
    private boolean tryLaunchExternal(WebView view, String url) {
        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
            return false;
        }
        Intent i;
        try {
            // With URI_INTENT_SCHEME an "intent:" URI is decoded into its full Intent; any other
            // URI, such as "tel:123", becomes an ACTION_VIEW intent with that URI as data.
            i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            Logger.error(tag, "URISyntaxException: " + e.getLocalizedMessage());
            return false;
        }
        // Adds the BROWSABLE category and clears any component and selector taken from the URI, so
        // the intent resolves only through activities that accept browsable links, not through one
        // named directly in the page.
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setComponent(null);
        i.setSelector(null);
        try {
            startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.error(tag, "ActivityNotFoundException: " + e.getLocalizedMessage());
            return false;
        }
    }

    public class ClipboardBridge {

        @JavascriptInterface
        public void copy(String text) {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The text is stored as plain text with a null label, replacing the current primary
            // clip, and the copy_success toast follows.
            clip.setPrimaryClip(ClipData.newPlainText(null, text));
            ToastUtil.showToast(context, R.string.copy_success);
        }
    }
}
