/*
 * Subclass that wires the user-service list to its layout and intent and gives callers a builder.
 * onCreate registers this object as a view listener and reads the position and item extras before
 * the base onCreate, then sets the layout. The view-changed callback looks up the title, list,
 * back button and progress bar and only then calls setup, so the presenter starts with views and
 * extras in place. The builder launches with startActivity, so no result comes back.
 */
package com.lanrolin.activities.userservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserServiceActivity_ extends UserServiceActivity implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// While this notifier is current, initFromBundle registers this activity with it; the
		// previous one is restored after the base onCreate.
		OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
		initFromBundle(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousHelper);
		setContentView(R.layout.activity_user_service);
	}

	private void initFromBundle(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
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

	public static UserServiceActivity_.UserServiceActivityBuilder createBuilder(Context context) {
		return new UserServiceActivity_.UserServiceActivityBuilder(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; before platform version 5 its first press is sent to
		// onBackPressed here, and the event then goes on to the base handler.
		if (SdkVersionHelper.getSdkInt() < 5) {
			if (keyCode == 4 && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		titleView = ((TextView) finder.findViewById(R.id.tvTitle));
		contentList = ((ListView) finder.findViewById(R.id.lvUserServiceContent));
		backButton = ((ImageView) finder.findViewById(R.id.btnTitleLeft));
		loadingBar = ((ProgressBar) finder.findViewById(R.id.pbUserServiceLoading));
		// setup calls bindItemClicks, which uses contentList, so the lookups must come first.
		setup();
	}

	private void injectExtras() {
		Bundle args_ = getIntent().getExtras();
		if (args_ != null) {
			if (args_.containsKey("position")) {
				// Overrides the setting_page default; a present key holding null leaves pageName
				// null for the analytics calls.
				pageName = args_.getString("position");
			}
			if (args_.containsKey("item")) {
				// Read with getInt, so a value stored under this key as another type yields 0 and
				// opens no detail.
				itemIndex = args_.getInt("item");
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// A replaced intent updates pageName and itemIndex but opens no detail, since itemIndex is
		// read only when setup runs.
		injectExtras();
	}

	public static class UserServiceActivityBuilder {
		private Context context;
		private final Intent intent;

		public UserServiceActivityBuilder(Context context) {
			this.context = context;
			this.intent = new Intent(context, UserServiceActivity_.class);
		}

		public void start() {
			this.context.startActivity(this.intent);
		}

		/**
		 * Sets the string sent as the position of this screen's timed analytics event.
		 */
		public UserServiceActivity_.UserServiceActivityBuilder withPosition(String position) {
			this.intent.putExtra("position", position);
			return this;
		}

		/**
		 * One-based topic to open straight away; 0 or less opens nothing.
		 */
		public UserServiceActivity_.UserServiceActivityBuilder withItem(int item) {
			this.intent.putExtra("item", item);
			return this;
		}
	}
}
