/*
 * Subclass that binds the password screen to its layout and intent. onCreate registers this object
 * as a view listener and reads the mWifiInfoModel extra before calling the base onCreate, then
 * sets the layout. setContentView notifies the listener, so onViewChanged looks up every view,
 * wires the copy, share and close clicks and finally calls loadData. Because extras are read
 * first, wifiInfo is already set when loadData checks it.
 */
package com.lanrolin.activities.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.WifiInfoModel;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Share2ViewPasswordActivity_ extends Share2ViewPasswordActivity implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier installed here is the one registerOnViewChangedListener adds to in
		// initFromBundle; the previous notifier is put back once the base onCreate returns.
		OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
		initFromBundle(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousHelper);
		setContentView(R.layout.activity_share_2_view_pwassword);
	}

	private void initFromBundle(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each setContentView overload reports the new view tree, which runs onViewChanged;
		// calling one again repeats the lookups, the listener setup and loadData.
		annotationHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		annotationHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		annotationHelper.notifyViewChanged(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; before platform version 5 the framework does not route it to
		// onBackPressed, so it is done here on the first press, ignoring repeats, and the event
		// still goes on to the base handler.
		if (SdkVersionHelper.getSdkInt() < 5) {
			if (keyCode == 4 && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		pwdView = ((TextView) finder.findViewById(R.id.tvPopPwd));
		contentView = ((TextView) finder.findViewById(R.id.tvPopContent));
		copyButton = ((TextView) finder.findViewById(R.id.tvCopy));
		successTip = ((TextView) finder.findViewById(R.id.tvPopSuccessTip));
		pwdContainer = ((LinearLayout) finder.findViewById(R.id.llPwdContent));
		titleView = ((TextView) finder.findViewById(R.id.tvShare2ViewTitle));
		shareView = ((TextView) finder.findViewById(R.id.tvShare2View));
		keyIcon = ((ImageView) finder.findViewById(R.id.ivKey));
		{
			// Each listener is attached only if its view exists in the layout, so a missing id
			// leaves that action without a handler instead of throwing.
			View view = finder.findViewById(R.id.tvCopy);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						copyPassword();
					}
				});
			}
		}
		{
			View view = finder.findViewById(R.id.tvShare2View);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onShareClick();
					}
				});
			}
		}
		{
			View view = finder.findViewById(R.id.ivPopClose);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						closeActivity();
					}
				});
			}
		}
		// Runs last so that every view field is set before showWifiInfo writes to them.
		loadData();
	}

	private void injectExtras() {
		Bundle args_ = getIntent().getExtras();
		if (args_ != null) {
			if (args_.containsKey("mWifiInfoModel")) {
				// Stays null when the extra is absent, which makes loadData finish the activity.
				wifiInfo = ((WifiInfoModel) args_.getParcelable("mWifiInfoModel"));
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reads the extra when the intent is replaced but does not redraw; the screen keeps
		// showing the earlier network until loadData runs again.
		injectExtras();
	}
}
