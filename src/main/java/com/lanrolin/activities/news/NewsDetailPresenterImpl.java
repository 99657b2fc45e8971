/*
 * Drives the news WebView: start() takes the WebView from the view, configures it and loads the
 * initial URL. The WebView callbacks and a JavaScript bridge named "LanroLin" then report
 * progress, errors and completion back to the view. Two flags tie these paths together: pageFailed
 * suppresses progress and content updates once an error is seen, and pageLoaded is set only by the
 * page's own loadComplete call, which is what lets the progress bar finish. The bridge methods
 * that return the access token, device id or device info answer only while the current page's host
 * matches the host of the constructor's URL. Sharing works only after the page has supplied share
 * data through updateShareModel.
 */
package com.lanrolin.activities.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookSdk;
import com.lanrolin.model.ShareModel;
import com.lanrolin.model.ShareTargetModel;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.DeviceInfoUtils;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NetworkUtils;
import com.lanrolin.utils.ShareUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class NewsDetailPresenterImpl implements NewsDetailPresenter {
	private final static String TAG = "NewsDetailPresenterImpl";

	private NewsDetailView view;
	private boolean pageLoaded = false;
	private String url = "";
	private boolean pageFailed = false;
	private String currentUrl = "";
	private int retryCount = 0;
	private WebView webView;
	private Activity activity;
    private ShareModel shareData;
	/**
	 * Fixed at construction from the initial URL; later navigation updates url but never this
	 * value, so the bridge stays tied to the first host.
	 */
	private final String allowedHost;
	/**
	 * Written on the UI thread in onPageStarted and read from bridge calls, which the WebView runs
	 * on a separate thread, hence volatile.
	 */
	private volatile String pageHost;

	public NewsDetailPresenterImpl(Activity activity, String url, NewsDetailView view) {
		this.activity = activity;
		this.url = url;
		this.view = view;
		this.allowedHost = hostOf(url);
	}

	/**
	 * Returns null for null or empty input, and otherwise whatever host Uri parses, which may
	 * itself be null.
	 */
	private static String hostOf(String pageUrl) {
		if (TextUtils.isEmpty(pageUrl)) {
			return null;
		}
		return Uri.parse(pageUrl).getHost();
	}

	/**
	 * Copies pageHost once so both checks see the same value. Both hosts must be non-null and
	 * equal ignoring case; before the first onPageStarted, pageHost is null and this returns
	 * false.
	 */
	private boolean isAllowedPage() {
		String host = pageHost;
		return allowedHost != null && host != null && allowedHost.equalsIgnoreCase(host);
	}

	@Override
	public void start() {
		initWebView();
	}

	private void initWebView() {

		webView = view.getWebView();
		resetView();
		configureWebView();
		loadUrl();
	}

    private void updateShareTargets() {
        if (shareData != null) {
            // Asks for up to three targets, but only the first two are shown, in view slots 0 and
            // 1.
            List<ShareTargetModel> list = ShareUtils.getShareTargetsDefault(FacebookSdk.getApplicationContext(), 3);
            if (list.size() > 0) {
                view.updateShareTarget(0, true, list.get(0));
            }
            if (list.size() > 1) {
                view.updateShareTarget(1, true, list.get(1));
            }
        }
    }

    /**
     * An empty url closes the screen instead of loading. Both flags are cleared before each load
     * so a previous failure or completion does not affect the new page. currentUrl records which
     * URL counts as the main page when matching errors.
     */
    public void loadUrl() {
		Logger.log(TAG, "----loadUrl = " + url);
		if (TextUtils.isEmpty(url)) {
			finishActivity();
			return;
		}
		setLoadingVisible(false);
		if (webView != null) {
			view.showLoadingPage();
			applyCacheMode();
			currentUrl = url;
			pageFailed = false;
			pageLoaded = false;
			webView.loadUrl(url);
		}
	}

	@Override
	public void finishActivity() {
		activity.finish();
	}

	@Override
	public void reload() {
		view.showLoadingPage();
		loadUrl();
	}

	/**
	 * Without a connection the cache is preferred, so a page seen earlier can still appear.
	 */
	private void applyCacheMode() {
		if (NetworkUtils.isWifiOrMobileConnected(activity)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	@SuppressLint("JavascriptInterface")
	private void configureWebView() {
		// Images are blocked until onPageFinished re-enables them, letting the text render first.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCachePath(activity.getDir("web_cache", Context.MODE_PRIVATE).getPath());
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(new NewsDetailJsInterface(), "LanroLin");
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public final void onReceivedTitle(WebView view, String title) {
				Logger.log(TAG, "onReceivedTitle title  = " + title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// After a failure, progress is not forwarded, so the error page is not replaced by
				// the progress bar.
				if (!pageFailed) {
					NewsDetailPresenterImpl.this.view.setProgress(newProgress, pageLoaded);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				Logger.log(TAG, "onLoadResource url = " + url);
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.log(TAG, "shouldOverrideUrlLoading url = " + url);
				// Every link is loaded in this same WebView and becomes the URL that reload and
				// error matching use.
				NewsDetailPresenterImpl.this.url = url;
				currentUrl = url;
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.log(TAG, "onPageStarted");
				pageHost = hostOf(url);
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				Logger.log(TAG, "onReceivedError   = " + error);
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger.log("NewsFragmentPresenterImpl", "failingUrl = " + failingUrl + " mCurrentUrl = " + currentUrl);
				// Only an error for the current main URL shows the error page; errors for any
				// other URL are only logged.
				if (failingUrl.equals(currentUrl)) {
					pageFailed = true;
					NewsDetailPresenterImpl.this.view.showErrorPage();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.log(TAG, "onPageFinished  url = " + url);
				// Lifts the image block set in configureWebView whether or not the page failed.
				webView.getSettings().setBlockNetworkImage(false);
				if (!pageFailed) {
					// Passes pageLoaded so the progress bar is force-hidden only if the page has
					// already called loadComplete.
					NewsDetailPresenterImpl.this.view.showContent(pageLoaded);
				}
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				Logger.log(TAG, "onreceivehttpError");
			}
		});
	}

	private void setLoadingVisible(boolean loadingVisible) {
		view.setLoadingVisible(loadingVisible);
	}

	private void resetView() {
		view.resetWebView();
	}

	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent keyEvent) {
		boolean handle = false;
		// Only the back key is consumed, and it closes the screen rather than stepping back
		// through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handle = true;
		}
		return handle;
	}

	@Override
    public void goBack() {
        finishActivity();
	}

    @Override
    public void shareTo(ShareTargetModel shareTarget) {
        // Does nothing until the page has provided share data through updateShareModel.
        if (shareData != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareData.getShareText());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Targets one component directly, so the text goes straight to that app with no
            // chooser.
            intent.setComponent(new ComponentName(shareTarget.getActivityName(), shareTarget.getIconName()));
            activity.startActivity(intent);
        }
    }

    @Override
    public void shareWithChooser() {
        if (shareData != null) {
            ShareUtils.shareText(activity, shareData.getShareText());
        }
    }

	public class NewsDetailJsInterface {

		@JavascriptInterface
		public String getAccessToken() {
			if (!isAllowedPage()) {
				return "";
			}
			String token = AppPreferences.getNewsAccessToken(activity);
			Logger.log("NewsDetailJavaScriptInterface", "getAccessToken");
			return token;
		}

		@JavascriptInterface
		public String getDeviceId() {
			if (!isAllowedPage()) {
				return "";
			}
			String deviceId = DeviceInfoUtils.getDeviceId(activity);
			Logger.log("NewsDetailJavaScriptInterface", "getDeviceId = " + deviceId);
            return deviceId;
        }

		@JavascriptInterface
        public void loadCache() {
			// Bridge calls arrive off the UI thread, so view changes are posted to it.
			activity.runOnUiThread(new Runnable() {
				@Override
                public void run() {
					view.showContent(pageLoaded);
                }
            });
        }

        /**
         * 动态更新分享过来的信息
         * @param title 标题
         * @param content 内容
         * @param sourceUrl url
         * @param imgUrl 图片url
         */
        @JavascriptInterface
        public void updateShareModel(String title, String content, String sourceUrl, String imgUrl) {
            Logger.log("NewsDetailJavaScriptInterface", "updateShareModel title = " + title + " content = " + content + " url = " + sourceUrl + " imgUrl = " + imgUrl);
            // An empty title clears shareData, which turns both sharing actions into no-ops.
            if (TextUtils.isEmpty(title)) {
                shareData = null;
            } else {
                shareData = new ShareModel();
                shareData.setTitle(title);
                shareData.setContent(content);
                shareData.setUrl(sourceUrl);
                shareData.setImgUrl(imgUrl);
            }
        }

		@JavascriptInterface
		public String getDeviceInfo() {
			String info_json = "";
			// Returns an empty string when the page host does not match or when building the
			// header throws one of the listed exceptions.
			if (!isAllowedPage()) {
				return info_json;
			}
			try {
				info_json = DeviceInfoUtils.buildHeader(activity);
				Logger.log("NewsDetailJavaScriptInterface", "info_json = " + info_json);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
			return info_json;
		}

        @JavascriptInterface
        public int getNetWorkStatus() {
            return NetworkUtils.getNetworkType(activity);
        }

		@JavascriptInterface
		public void loadError(final int status) {
			Logger.log("NewsDetailJavaScriptInterface", "loadError status = " + status);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Marks the page as failed first, so progress and onPageFinished stop touching
					// the view. A status of -1 triggers one retry with the stored token cleared.
					// retryCount is never reset, so a second -1 during this presenter's life shows
					// the error page.
					pageFailed = true;
					// status -1: clear the stored token and retry once
					if (status == -1 && retryCount < 1) {
						AppPreferences.setNewsAccessToken(activity, "");
						retryCount++;
                        reload();
                    } else {
						view.showErrorPage();
					}
				}
			});

		}

		@JavascriptInterface
		public void loadComplete() {
			Logger.log("NewsDetailJavaScriptInterface", "loadComplete");
			// Set before posting, so onProgressChanged and onPageFinished running in the meantime
			// already see the page as loaded; setProgress(100, true) then hides the bar.
			pageLoaded = true;
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view.setProgress(100, pageLoaded);
						if (!pageFailed) {
							view.showContent(pageLoaded);
                            updateShareTargets();
							setLoadingVisible(true);
                        }
                    }
                });
            }
        }
    }
}
