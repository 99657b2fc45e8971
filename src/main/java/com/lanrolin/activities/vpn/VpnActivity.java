/*
 * Displays the VPN screen as a set of states driven by a presenter: first-use guide, starting,
 * running, closing and stopped. Each state switches layouts, the switch, colors and the wave
 * animation. The state field makes analytics page transitions happen only when a state is entered,
 * while the UI is redrawn on every call. Integer messages from the event bus report the VPN
 * stopping or starting and are forwarded to the presenter. Connect and white-list requests made
 * before the presenter exists are deferred through pending flags.
 */
package com.lanrolin.activities.vpn;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.activities.FlowStatisticsActivity_;
import com.lanrolin.otto.model.event.IntHolder;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.WaveAnimator;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.views.SwitchLoadingView;
import com.lanrolin.views.WaveView;

public class VpnActivity extends BaseActivity implements VpnView {

	ImageView backButton;

	TextView titleView;

	LinearLayout vpnEnableLayout;

	LinearLayout vpnGuideLayout;

	TextView savedView;

	TextView savedUnitView;

	TextView consumeView;

	TextView newAppBadge;

	View savedDataLayout;

	View guideButton;

	View whiteListLayout;

	LinearLayout enableDataLayout;

	LinearLayout waitingLayout;

	TextView waitingStatusView;

	TextView waitingTipView;
	
	TextView mobileUsageView;

	TextView savedTitleView;

	WaveView waveView;

	SwitchLoadingView switchView;

	private WaveAnimator waveController;
	private Context context;
	private VpnCallback presenter;
	private Animation waveAnimation;
	private boolean pendingConnect = false;
	private boolean pendingWhiteListOpen = false;

	/**
	 * Last shown screen state: -1 none yet, 0 first use, 1 running, 2 starting, 3 stopped, 4
	 * locked. Each show method compares against it so that tracking runs once per transition.
	 */
	private int state = -1;

	/**
	 * Analytics page names; an empty previousPage makes trackPageStart and trackPageStop log
	 * without a position.
	 */
	private String currentPage = "";
	private String previousPage = "";

	/**
	 * White-list count from the last showAppCounts call, reused when the running or stopped states
	 * rewrite the consume label.
	 */
	private int consumeCount = 0;

	// Called once the views have been bound; runs requests made before that.
	void initViews() {
		titleView.setText(R.string.main_title_vpn_tips);
		setBackButton(backButton, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// context and presenter are first assigned here, so every method that uses them depends on
		// the views having been bound.
		context = this;
		waveController = new WaveAnimator(waveView);
		presenter = new VpnPresenterImpl(context, this, this);
		waveAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_visible_wave);
		// White-list and connect requests made before views were bound only set a flag; they are
		// carried out now that the presenter exists.
		if (pendingWhiteListOpen) {
			openWhiteListFromNotify();
		}
		if (pendingConnect) {
			connectVpn();
		}
	}
	
	/**
	 * Sets the pending flag first. When the presenter exists, the flag is cleared at once and
	 * permission is requested; otherwise initViews acts on it later.
	 */
	public void connectVpn() {
		this.pendingConnect = true;
		if (presenter != null) {
			pendingConnect = false;
			presenter.requestVpnPermission();
		}
	}

	/**
	 * Both the switch and the guide button only toggle the VPN through the presenter.
	 */
	void onSwitchClick() {
		presenter.toggleVpn();
	}

	void onGuideClick() {
		presenter.toggleVpn();
	}

	void openDataRecord() {
		// The record screen opens only while the waiting layout is hidden, which excludes the
		// starting and closing states.
		if(waitingLayout.getVisibility() == View.GONE) {
			FlurryTracker.logEvent("dsmain_click_ball");
			LogUploader.events.add("C4");
			startActivity(new Intent(context, DataRecordActivity_.class));
		}
	}

	void openAppList() {
		FlurryTracker.logEvent("dsmain_page_click_applist");
		LogUploader.events.add("C8");
		// The on-screen entry passes false as the second argument; the notification path passes
		// true.
		presenter.openWhiteList(true, false);
	}

	void openMobileUsage() {
		FlowStatisticsActivity_.createBuilder(this).pageName("dsmain_page").start();
	}

	public void openWhiteListFromNotify() {
		this.pendingWhiteListOpen = true;
		if(presenter != null) {
			pendingWhiteListOpen = false;
			presenter.openWhiteList(true, true);
		}
	}

	@Subscribe
	public void receiveVPNStatusOtto(IntHolder val) {
		// Value 0 reports a stopped VPN and 1 a started one, each shown as a toast before the
		// presenter is told; other values are ignored.
		if(val.getValue() == 0) {
			ToastUtil.showToast(context, R.string.vpn_stop_success_toast);
			presenter.onVpnStopped();
		} else if(val.getValue() == 1){
			ToastUtil.showToast(context, R.string.vpn_start_success_toast);
			presenter.onVpnStarted();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		trackPageStart();
		presenter.onResume();
	}

	@Override
	public void onPause() {
		trackPageStop();
		// Clears the current page and records toolbox_page as the page the next tracked page is
		// reached from.
		currentPage = "";
		previousPage = "toolbox_page";
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void showFirstUse(int mode) {
		// Analytics runs only when the first-use state is entered; the guide layout is shown on
		// every call.
		if(state != 0) {
			state = 0;
			this.currentPage = "ds_newuser_page";
			// Falls back to toolbox_page when no previous page is known, as on first launch, when
			// previousPage is still empty.
			if(TextUtils.isEmpty(previousPage)) {
				previousPage = "toolbox_page";
			}
			FlurryTracker.logTimedEventWithPosition(currentPage, previousPage);
		}
		vpnEnableLayout.setVisibility(View.GONE);
		vpnGuideLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showVpnStarting(boolean running) {
		// Entering the starting state only sets previousPage; no timed page event starts or ends
		// here.
		if(state != 2) {
			state = 2;
			previousPage = "toolbox_page";
		}
		vpnEnableLayout.setVisibility(View.VISIBLE);
		enableDataLayout.setVisibility(View.GONE);
		// The waiting layout replaces the data layout, and the switch stays disabled until the
		// running or stopped state enables it.
		waitingLayout.setVisibility(View.VISIBLE);
		waitingStatusView.setText(R.string.opening);
		waitingStatusView.setShadowLayer(8f, 0, 6, ContextCompat.getColor(context, R.color.purple_d4c1));
		waitingStatusView.setTextColor(ContextCompat.getColor(context, R.color.purple_7c4d));
		waitingTipView.setTextColor(ContextCompat.getColor(context, R.color.purple_7c4d));
		switchView.setEnabled(false);
		switchView.setState(SwitchLoadingView.State.OPENING);
	}

	@Override
	public void showVpnStopped(int mode, boolean running) {
		// On entering the stopped state the current timed page ends, and dsmain_stop_page starts
		// with toolbox_page as its origin.
		if(state != 3) {
			state = 3;
			trackPageStop();
			previousPage = "toolbox_page";
			currentPage = "dsmain_stop_page";
			trackPageStart();
		}
		vpnGuideLayout.setVisibility(View.GONE);
		enableDataLayout.setVisibility(View.VISIBLE);
		waitingLayout.setVisibility(View.GONE);
		switchView.setEnabled(true);
		switchView.setState(SwitchLoadingView.State.OFF);
		updateSavedData(true);
		waveController.stop();
		// Uses the white-list count cached by showAppCounts; before the first such call it is 0.
		consumeView.setText(Html.fromHtml(getString(R.string.home_vpn_consume_item_no_vpn, consumeCount)));
	}

	/**
	 * Formats today's traffic as a number and a unit: gray when stopped, purple with a shadow
	 * otherwise.
	 */
	private void updateSavedData(boolean stopped) {		
		String[] arr = CommUtil
				.formatFileSize(WifiDatabaseHelper.getInstance(context)
						.getTodayTraffic());
		if(stopped) {
			savedView.setTextColor(getResources().getColor(R.color.gray_cfd8));
			savedUnitView.setTextColor(getResources().getColor(R.color.gray_cfd8));
			savedTitleView.setTextColor(ContextCompat.getColor(context, R.color.gray_cfd8));
			// A zero-radius shadow removes the glow that the running state adds.
			savedView.setShadowLayer(0, 0, 0, ContextCompat.getColor(context, R.color.transparent));
		} else {
			savedView.setTextColor(getResources().getColor(R.color.purple_7c4d));
			savedUnitView.setTextColor(getResources().getColor(R.color.purple_7c4d));
			savedTitleView.setTextColor(ContextCompat.getColor(context, R.color.purple_7c4d));
			savedView.setShadowLayer(8f, 0, 6, ContextCompat.getColor(context, R.color.purple_d4c1));
		}
		savedView.setText(arr[0]);
		savedUnitView.setText(getString(R.string.home_saved_unit, arr[1]));
	}

	@Override
	public void showLockedState(int mode) {
		// The locked state appears as the closing wait screen; the wave stops, but no page event
		// is tracked.
		if(state != 4) {
			state = 4;
			previousPage = "toolbox_page";
		}
		vpnEnableLayout.setVisibility(View.VISIBLE);
		vpnGuideLayout.setVisibility(View.GONE);
		enableDataLayout.setVisibility(View.GONE);
		waitingLayout.setVisibility(View.VISIBLE);
		waitingStatusView.setText(R.string.closing);
		waitingStatusView.setShadowLayer(0, 0, 0, ContextCompat.getColor(context, R.color.transparent));
		waitingStatusView.setTextColor(ContextCompat.getColor(context, R.color.gray_cfd8));
		waitingTipView.setTextColor(ContextCompat.getColor(context, R.color.gray_cfd8));
		switchView.setEnabled(false);
		switchView.setState(SwitchLoadingView.State.CLOSING);
		waveController.stop();
	}

	@Override
	public void showVpnRunning() {
		// Entering the running state ends the current timed page and starts dsmain_page; later
		// calls only refresh the UI.
		if(state != 1) {
			state = 1;
			trackPageStop();
			previousPage = "toolbox_page";
			currentPage = "dsmain_page";
			trackPageStart();
		}
		showEnableData();
		vpnEnableLayout.setVisibility(View.VISIBLE);
		vpnGuideLayout.setVisibility(View.GONE);
		switchView.setEnabled(true);
		switchView.setState(SwitchLoadingView.State.ON);
		updateSavedData(false);
		showWave();
		hideWaiting();
		consumeView.setText(Html.fromHtml(getString(R.string.home_vpn_consume_item, consumeCount)));
	}

	private void showWave() {
		// The wave is started only when it is hidden, so repeated showVpnRunning calls do not restart
		// the animation.
		if(waveView.getVisibility() != View.VISIBLE) {
			waveView.setVisibility(View.VISIBLE);
			waveView.startAnimation(waveAnimation);
			waveController.start();
		}
	}

	private void hideWaiting() {
		waitingLayout.setVisibility(View.GONE);
	}

	private void showEnableData() {
		enableDataLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showAppCounts(int newCount, int wlCount) {
		consumeCount = wlCount;
		if(CommUtil.isVpnServiceRunning(context)) {
			consumeView.setText(Html.fromHtml(getString(R.string.home_vpn_consume_item, wlCount)));
		} else {
			consumeView.setText(Html.fromHtml(getString(R.string.home_vpn_consume_item_no_vpn, wlCount)));
		}
		newAppBadge.setText(newCount + "");
		newAppBadge.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showGuide() {
		// The enabled layout becomes visible before the guide starts sliding out.
		vpnEnableLayout.setVisibility(View.VISIBLE);
		// Slides the guide left by 1.5 times its width over 500 ms; the layout is hidden when the
		// slide ends.
		TranslateAnimation ta = new TranslateAnimation(0, -1.5f * vpnGuideLayout.getWidth(), 0, 0);
		ta.setDuration(500);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vpnGuideLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		vpnGuideLayout.startAnimation(ta);
	}

	@Override
	public void showMobileUsage(String usageText) {
		mobileUsageView.setText(usageText);
	}

	/**
	 * Starts a timed analytics event for currentPage, with previousPage as its origin when one is
	 * set.
	 */
	public void trackPageStart() {
		if(TextUtils.isEmpty(previousPage)) {
			FlurryTracker.logTimedEvent(currentPage);
		} else {
			FlurryTracker.logTimedEventWithPosition(currentPage, previousPage);
		}
	}

	/**
	 * Ends the timed event using the same name and position choice as trackPageStart, so both
	 * calls must see the same page fields.
	 */
	public void trackPageStop() {
		if(TextUtils.isEmpty(previousPage)) {
			FlurryTracker.endTimedEvent(currentPage);
		} else {
			FlurryTracker.endTimedEventWithPosition(currentPage, previousPage);
		}
	}
}
