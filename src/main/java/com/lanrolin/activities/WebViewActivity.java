/*
 * Hosts a JavaScript-enabled WebView that loads either the URL passed in loadUrl or a fixed
 * default. It exposes a bridge named "control" through which the page can close the screen, share,
 * open the store listing and read device info. Bridge calls arrive off the UI thread, so results
 * that touch the WebView are posted to the handler. The handler calls page-side callback
 * functions, runs debounced network checks and performs delayed reloads. Network events from the
 * bus switch between the WebView and a no-connection layout. init must run after the view fields
 * are bound. When onlyWifi is set, NetworkUtils.bindWifiNetwork is called with true in setup and
 * with false in closeActivity.
 */
package com.lanrolin.activities;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.DeviceInfoUtils;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NetworkUtils;
import com.lanrolin.utils.ShareUtils;
import com.lanrolin.utils.ToastUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class WebViewActivity extends BaseActivity {
		private final String tag = WebViewActivity.class.getSimpleName();
		/**
		 * Message codes for the handler. The two share codes carry a Boolean result in msg.obj.
		 */
		private final int facebookCallbackWhat = 0x01;
		private final int whatsAppCallbackWhat = 0x02;
		/**
		 * A successful share is reported to the page only after shareTimeoutMs, which is 7000 ms.
		 * Bursts of network events are merged over networkDelayMs, which is 2000 ms.
		 */
		private final int shareTimeoutMs = 7000;
		private final int networkDelayMs = 2000;

		WebView webView;

		ProgressBar progressBar;

		RelativeLayout noConnectionLayout;

		ImageView backButton;

		ImageView forwardButton;

		CallbackManager callbackManager;
		ShareDialog shareDialog;

		private Context context;

		/**
		 * Codes 3 and 4 must stay distinct from the share codes 1 and 2, because all four go
		 * through the same handler switch.
		 */
		private final int loadPageWhat = 3;

		private final int networkCheckWhat = 4;
		private final String defaultUrl = "http://in.portal.example/";
		/**
		 * Filled from the intent extras. An empty value falls back to defaultUrl, both for loading
		 * and for the trusted-host check.
		 */
		String loadUrl = "";
		boolean onlyWifi = false;
		/**
		 * Written on the UI thread in onPageStarted and read by bridge methods on the WebView's
		 * bridge thread, hence volatile.
		 */
		private volatile String currentPageUrl = "";

	/**
	 * This handler is created on the UI thread, so WebView calls requested from bridge threads or
	 * SDK callbacks run there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case facebookCallbackWhat:
					// The cast unboxes the Boolean passed to obtainMessage; every sender of this
					// code supplies one.
					boolean msgBoolean = (boolean) msg.obj;
					if (msgBoolean) {
						// Calls the page's own FacebookShareCallback function with the result, so
						// the loaded page has to define that function.
						webView.loadUrl("javascript:FacebookShareCallback(true)");
					} else {
						webView.loadUrl("javascript:FacebookShareCallback(false)");
					}
					Logger.log(tag, "  handler facebook callback  = " + msgBoolean);
					break;
				case whatsAppCallbackWhat:
					boolean msgWhatsAppCallback = (boolean) msg.obj;
					if (msgWhatsAppCallback) {
						webView.loadUrl("javascript:WhatsAppShareCallback(true)");
					} else {
						webView.loadUrl("javascript:WhatsAppShareCallback(false)");
					}
					Logger.log(tag, "  handler whatsApp callback  = " + msgWhatsAppCallback);
					break;
				case loadPageWhat:
					loadPage();
					break;

				case networkCheckWhat:
					Logger.log(tag, "-------------------msg newwork  ");
					// Runs once, networkDelayMs after the last network event. Status 1 shows the
					// WebView and status 2 shows the no-connection layout.
					if (NetworkUtils.isWifiOrMobileConnected(context)) {
						changeUiStatus(1);

					} else {
						changeUiStatus(2);
					}
					break;
				default:
					break;
			}
		}
	};

	void closeWebView() {
		closeActivity();
	}

	void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	/**
	 * Every exit path goes through here: the close buttons, the back key when there is no history,
	 * and the bridge's finishActivity. This way the Wi-Fi binding made in setup is released when
	 * onlyWifi is set.
	 */
	void closeActivity() {
		if (onlyWifi) {
			NetworkUtils.bindWifiNetwork(context, false);
		}
		finish();
	}

	void backToHome() {
		closeActivity();
	}

	/**
	 * Must be called after the view fields are assigned, because setup uses webView, the buttons
	 * and noConnectionLayout without null checks. context is set first because setup and later
	 * callbacks depend on it.
	 */
	void init() {
		context = this;
		setup();
	}

	private void setup() {
		// Binding before the first load means the initial page request already follows the Wi-Fi
		// binding.
		if (onlyWifi) {
			NetworkUtils.bindWifiNetwork(context, true);
		}
		// With no history yet, both buttons start dimmed to 0.5 alpha and disabled.
		updateNavButtons();
		// initFacebook must come before registerFacebookCallback because it creates shareDialog
		// and callbackManager. setupWebView must come before loadPage so the bridge and clients
		// are in place for the first page.
		initFacebook();
		hideNoConnectionLayout();
		setupWebView();
		loadPage();
		registerFacebookCallback();
	}

	private void hideNoConnectionLayout() {
		noConnectionLayout.setVisibility(View.INVISIBLE);
	}

	private void initFacebook() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
	}

	private void registerFacebookCallback() {
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Logger.log(tag, "share facebook onsuccess");
						// Success reaches the page as true only after 7000 ms, while cancel and
						// error reach it at once as false.
						handler.sendMessageDelayed(handler.obtainMessage(facebookCallbackWhat, true), shareTimeoutMs);
					}

					@Override
					public void onCancel() {
						Logger.log(tag, "share facebook cancel");
						handler.sendMessage(handler.obtainMessage(facebookCallbackWhat, false));
					}

					@Override
					public void onError(FacebookException error) {
						Logger.log(tag, "share facebook onError");
						handler.sendMessage(handler.obtainMessage(facebookCallbackWhat, false));
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("JavascriptInterface")
	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach this object as "control". Every bridge method that acts first checks
		// isTrustedPage.
		webView.addJavascriptInterface(new WebViewJsBridge(), "control");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public final void onReceivedTitle(WebView view, String title) {
				Logger.log(tag, "onReceivedTitle title  = " + title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				Logger.log(tag, "onLoadResource url = " + url);
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.log(tag, "shouldOverrideUrlLoading url = " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.log(tag, "onPageStarted");
				// Records the URL as soon as navigation starts, so the trust check follows
				// redirects and links followed inside the WebView.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.log(tag, "onPageFinished  url = " + url);
				// Refreshes the back and forward state after each finished load. The progress bar
				// is hidden on the first finished page and stays gone after that.
				updateNavButtons();
				if (progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				Logger.log(tag, "onreceivehttpError");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Logger.log(tag, "onreceivehttpError");
			}
		});
	}

	private void updateNavButtons() {
		if (webView.canGoBack()) {
			backButton.setAlpha(1.0f);
			backButton.setEnabled(true);
		} else {
			backButton.setAlpha(0.5f);
			backButton.setEnabled(false);
		}

		if (webView.canGoForward()) {
			forwardButton.setAlpha(1.0f);
			forwardButton.setEnabled(true);
		} else {
			forwardButton.setAlpha(0.5f);
			forwardButton.setEnabled(false);
		}
	}

	/**
	 * Compares hosts ignoring case; with loadUrl empty, the expected host is that of defaultUrl.
	 * Before any page has started, currentPageUrl is empty, yields no host, and the check returns
	 * false. A page on another subdomain also fails, because the hosts must match exactly apart
	 * from case.
	 */
	private boolean isTrustedPage() {
		String host = Uri.parse(currentPageUrl == null ? "" : currentPageUrl).getHost();
		String trusted = Uri.parse(TextUtils.isEmpty(loadUrl) ? defaultUrl : loadUrl).getHost();
		return host != null && host.equalsIgnoreCase(trusted);
	}

	/**
	 * Also called by the handler's delayed reload, so it always reloads the start URL rather than
	 * the page currently shown.
	 */
	public void loadPage() {
		if (TextUtils.isEmpty(loadUrl)) {
			webView.loadUrl(defaultUrl);
		} else {
			webView.loadUrl(loadUrl);
		}
		Logger.log(tag, "----loadUrl = " + loadUrl);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keycode, KeyEvent e) {
		// Only the back key is consumed; other keys return false without calling super.
		boolean result = false;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				// Back walks the WebView history first and closes the screen only when there is no
				// history left.
				if (webView.canGoBack()) {
					webView.goBack();
					Logger.log(tag, "  keyyp   cangoback  true");
				} else {
					closeActivity();
					Logger.log(tag, "  keyyp   cangoback false");
				}
				result = true;
				break;
		}
		return result;
	}

	public void showFacebookShare(String title, String description, String contentUrl, String imageUrl) {
		Logger.log(tag, "show facebook content  title  = " + title + " description = " + description + " contentUrl =" + contentUrl + "  imageUrl = " + imageUrl);
		// When the dialog cannot show link content, nothing is shown and no result message is
		// posted, so the page gets no callback in that case.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			// The image URL is optional: an empty or null one builds the content without
			// setImageUrl.
			if (TextUtils.isEmpty(imageUrl)) {
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentTitle(title)
						.setContentDescription(description)
						.setContentUrl(Uri.parse(contentUrl)).build();

				shareDialog.show(content);
			} else {
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentTitle(title)
						.setContentDescription(description)
						.setContentUrl(Uri.parse(contentUrl))
						.setImageUrl(Uri.parse(imageUrl)).build();

				shareDialog.show(content);
			}
			Logger.log(tag, " 1   show FacebookShareDialog  ");

		}
		Logger.log(tag, " 2   show FacebookShareDialog  ");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to callbackManager so that the share dialog's onSuccess, onCancel or
		// onError fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		Logger.log(tag, " onactivity result");
	}

	private final int facebookMsgId = 0x01;
	private final int whatsAppMsgId = 0x02;

	private void shareToWhatsApp(String textValue) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// The intent is restricted to this package, so startActivity depends on it being
		// installed; toWhatsappShare checks that before calling here.
		intent.setPackage("com.whatsapp");
		intent.putExtra(Intent.EXTRA_TEXT, textValue);
		//mark type of content
		intent.setType("text/plain");
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class WebViewJsBridge {
		@JavascriptInterface
		public void finishActivity() {
			Logger.log(tag, "finishActivity");
			if (!isTrustedPage()) return;
			closeActivity();
		}

		@JavascriptInterface
		public void toLocalShare() {
			Logger.log(tag, "toLocalShare");
			if (!isTrustedPage()) return;
			// The shared text is a string resource formatted with a fixed link argument.
			String shareMsg = getResources().getString(R.string.share_content, "https://ad.apps.fm/YOUR_APP_LINK_ID");
			ShareUtils.shareText(WebViewActivity.this, shareMsg);
		}

		@JavascriptInterface
		public void toGooglePlayRate() {
			Logger.log(tag, "togpreate");
			if (!isTrustedPage()) return;
			CommUtil.openAppInMarket(WebViewActivity.this, getPackageName());
		}

		@JavascriptInterface
		public void toFacebookShare(String title, String description, String contentUrl, String imageUrl) {
			Logger.log(tag, "toFacebookShare");
			if (!isTrustedPage()) return;
			// If the title, description or contentUrl is missing, false is reported at once;
			// imageUrl may be null.
			if (title != null && description != null && contentUrl != null) {
				showFacebookShare(title, description, contentUrl, imageUrl);
			} else {
				handler.sendMessage(handler.obtainMessage(facebookCallbackWhat, false));
			}
		}

		@JavascriptInterface
		public void toWhatsappShare(String textValue) {
			if (!isTrustedPage()) return;
			// Empty text reports false immediately. If the package is installed, the share intent
			// is sent and true is posted after 7000 ms; otherwise false is posted at once and a
			// toast is shown.
			if (TextUtils.isEmpty(textValue)) {
				handler.sendMessage(handler.obtainMessage(whatsAppCallbackWhat, false));
				return;
			}
			if (CommUtil.isPackageInstalled("com.whatsapp", context)) {
				shareToWhatsApp(textValue);
				handler.sendMessageDelayed(handler.obtainMessage(whatsAppCallbackWhat, true), shareTimeoutMs);
				Logger.log(tag, "  has whatsapp and share");
			} else {
				handler.sendMessage(handler.obtainMessage(whatsAppCallbackWhat, false));
				ToastUtil.showToast(context, context.getResources().getString(R.string.lucky_draw_no_install_whatsapp));
				Logger.log(tag, "  hadnt whatsapp ");
			}
			Logger.log(tag, "toWhatsappShare");
		}

		@JavascriptInterface
		public void toInviteFriend() {
			Logger.log(tag, "toInviteFriend");
		}

		@JavascriptInterface
		public String getDeviceInfo() {
			// An untrusted page and any crypto failure inside DeviceInfoUtils.buildHeader both
			// return an empty string, so the page cannot tell the two apart.
			if (!isTrustedPage()) return "";
			try {
				String jsonStr = DeviceInfoUtils.buildHeader(context);
				Logger.log(tag, "jsonStr= " + jsonStr);
				return jsonStr;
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
			Logger.log(tag, "getDeviceInfo");
			return "";
		}
	}

	@Subscribe
	public void wifiConnectionChange(WifiInfoEvent event) {
		int state = event.getConnectionState();
		// Removing any pending check before posting a new one merges bursts of events. For
		// example, events at 0 ms and 1500 ms produce a single check at 3500 ms.
		handler.removeMessages(networkCheckWhat);
		handler.sendEmptyMessageDelayed(networkCheckWhat, networkDelayMs);
		Logger.log(tag, "wifiConnectionChange state = " + state);
	}

	@Subscribe
	public void wifiEnable(WifiEnabledEvent event) {
		handler.removeMessages(networkCheckWhat);
		handler.sendEmptyMessageDelayed(networkCheckWhat, networkDelayMs);
		Logger.log(tag, "wifiEnable");
	}

	@Subscribe
	public void wifiDisabled(WifiDisabledEvent event) {
		handler.removeMessages(networkCheckWhat);
		handler.sendEmptyMessageDelayed(networkCheckWhat, networkDelayMs);
		Logger.log(tag, "wifiDisable");
	}

	@Subscribe
	public void GPRSchange(GprsChangeEvent event) {
		handler.removeMessages(networkCheckWhat);
		handler.sendEmptyMessageDelayed(networkCheckWhat, networkDelayMs);
		Logger.log(tag, "gprs onchange");
	}

	private void changeUiStatus(int status) {
		Logger.log(tag, " changeUi status = " + status);
		if (status == 1) {
			// wasHidden records the state before it changes, so a reload is scheduled only when
			// the view goes from hidden to shown.
			boolean wasHidden = webView.getVisibility() == View.INVISIBLE;
			if (wasHidden) {
				webView.setVisibility(View.VISIBLE);
			}

			if (noConnectionLayout.getVisibility() == View.VISIBLE) {
				noConnectionLayout.setVisibility(View.INVISIBLE);
			}

			if (wasHidden) {
				// Reloads the start page 1000 ms after connectivity returns. Removing pending
				// reloads first keeps at most one queued.
				handler.removeMessages(loadPageWhat);
				handler.sendEmptyMessageDelayed(loadPageWhat, 1000);
			}

		} else if (status == 2) {
			// Status 2 hides the WebView without stopping it and shows the no-connection layout.
			// Any other status value changes nothing.
			if (webView.getVisibility() == View.VISIBLE) {
				webView.setVisibility(View.INVISIBLE);
			}

			if (noConnectionLayout.getVisibility() == View.INVISIBLE) {

				noConnectionLayout.setVisibility(View.VISIBLE);

			}

		}
	}


}
