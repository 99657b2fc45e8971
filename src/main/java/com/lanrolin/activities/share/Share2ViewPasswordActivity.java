/*
 * Shows a scanned Wi-Fi network's name and its stored password with the middle masked, and lets
 * the user unlock the full password by sharing the app. onShareClick opens ShareAllActivity_ with
 * request code 0; when that activity returns RESULT_OK, onActivityResult sets fullPasswordShown,
 * redraws the password unmasked and swaps the share prompt for a copy button. The view fields and
 * wifiInfo are filled by Share2ViewPasswordActivity_ before loadData runs. fullPasswordShown
 * decides which analytics timed event onResume starts and onPause ends.
 */
package com.lanrolin.activities.share;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.db.MyWifi;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.views.PasswordMaskSpan;

public class Share2ViewPasswordActivity extends BaseActivity {
	TextView pwdView;
	TextView contentView;
	TextView copyButton;
	TextView successTip;
	LinearLayout pwdContainer;
	TextView titleView;
	TextView shareView;
	ImageView keyIcon;
	/**
	 * Network chosen by the caller; when it is null, loadData closes the screen without showing
	 * anything.
	 */
	WifiInfoModel wifiInfo;
	/**
	 * False while the masked view is up; once a share returns it stays true for the rest of this
	 * instance, so later pause and resume cycles time the full-password page.
	 */
	private boolean fullPasswordShown = false;
	/**
	 * Plain password last read by setPasswordText; copyPassword builds the clipboard text from it,
	 * so it is current only after showWifiInfo has run.
	 */
	private String password;

	void onShareClick() {
		FlurryTracker.logEvent("wifi_getpassword_page_click_share");
		String shareContent = getResources().getString(R.string.share_content_from_share_2_view_pwd, "https://share.example/app");
		// Request code 0 is the one onActivityResult checks; ShareAllActivity answers it with
		// RESULT_OK once the user comes back from a share target.
		ShareAllActivity_.createBuilder(this).withShareContent(shareContent).start(0);
	}

	void loadData() {
		checkWifiInfo();
	}

	private void checkWifiInfo() {
		if (wifiInfo == null) {
			finish();
		} else {
			showWifiInfo();
		}
	}

	void closeActivity() {
		this.finish();
	}

	void copyPassword() {
		FlurryTracker.logEvent("wifi_fullpassword_page_click_copy");
		// The clipboard text is a formatted string resource with the password as its first
		// argument and the app link as its second.
		String pasteText = getResources().getString(R.string.pop_share_2_view_pwd_copy_text, password, "https://share.example/app");
		CommUtil.copyToClipboard(getApplicationContext(), pasteText);
		ToastUtil.showToast(getApplicationContext(), R.string.pop_share_2_view_pwd_copy_success);
	}

	void showFullPasswordView() {
		successTip.setVisibility(View.VISIBLE);
		keyIcon.setVisibility(View.GONE);
		shareView.setVisibility(View.GONE);
		copyButton.setVisibility(View.VISIBLE);
		// Fades the newly shown copy button in from 70% to full opacity over 300 ms.
		AlphaAnimation animation = new AlphaAnimation(0.7f, 1.0f);
		animation.setDuration(300);
		copyButton.startAnimation(animation);
		contentView.setText(R.string.pop_share_2_view_pwd_content_copy);

		// Replaces pwdView's layout params outright, so its margins become 14 dp left, 4 dp top, 0
		// right and 26 dp bottom; requestLayout on the container makes the new spacing take
		// effect.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(CommUtil.dp2px(this, 14), CommUtil.dp2px(this, 4), 0, CommUtil.dp2px(this, 26));
		pwdView.setLayoutParams(lp);
		pwdContainer.requestLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("Share2ViewPasswordActivity", "onActivityResult requestCode = " + requestCode);
		// Only a share started by onShareClick with code 0 and answered with RESULT_OK reveals the
		// password; any other result leaves the masked view.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// The get-password timed event is closed only on the first reveal, so it is not ended
			// again if a later share also returns.
			if (!fullPasswordShown) {
				FlurryTracker.endTimedEvent("wifi_getpassword_page");
			}
			fullPasswordShown = true;
			FlurryTracker.logTimedEvent("wifi_fullpassword_page");
			// Reads the password from the database again and shows it unmasked before the layout
			// changes below.
			setPasswordText(true);
			showFullPasswordView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fullPasswordShown) {
			FlurryTracker.logTimedEvent("wifi_fullpassword_page");
		} else {
			FlurryTracker.logTimedEvent("wifi_getpassword_page");
		}
	}

	@Override
	protected void onPause() {
		if (fullPasswordShown) {
			FlurryTracker.endTimedEvent("wifi_fullpassword_page");
		} else {
			FlurryTracker.endTimedEvent("wifi_getpassword_page");
		}
		super.onPause();
	}

	private void showWifiInfo() {
		setPasswordText(false);
		// The title is the scanned SSID and the body is styled text parsed from an HTML string
		// resource.
		titleView.setText(CommUtil.wrapWithQuotes(wifiInfo.getScanResult().SSID));
		contentView.setText(Html.fromHtml(getString(R.string.pop_share_2_view_pwd_content)));
	}

	private void setPasswordText(boolean show) {
		// The shared password stored for this network (empty when none is stored).
		MyWifi stored = WifiDatabaseHelper.getInstance(this).getExistWifi(wifiInfo.getScanResult().BSSID, wifiInfo.getScanResult().SSID);
		password = stored == null ? "" : CommUtil.getPwd(stored);
		int len = password.length();
		// For length 4, keep is 4 / 3 = 1, so characters 1 and 2 are masked; for length 2, keep is
		// 0 and the whole password is masked.
		int keep = len >= 6 ? 3 : len / 3;
		if (show) {
			pwdView.setText(password);
		} else {
			// Hide everything except the first and last three characters (a third of a password, rounded
			// down, when under six characters). For length 10, characters 3 to 6 are masked.
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			PasswordMaskSpan span = new PasswordMaskSpan(this, R.mipmap.ic_pwd_hide_tag);
			// The spanned text still holds every character; only the span over the middle marks
			// which part is masked.
			SpannableString ss = new SpannableString(password);
			ss.setSpan(span, keep, len - keep, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.append(ss);
			pwdView.setText(ssb);
		}
	}
}
