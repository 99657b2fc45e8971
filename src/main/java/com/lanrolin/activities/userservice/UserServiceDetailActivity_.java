/*
 * Subclass that binds the detail screen to its layout and to the position extra, with a builder
 * for launching it. onCreate registers this object as a view listener and reads the extra into
 * detailType before the base onCreate, then sets the layout. The view-changed callback looks up
 * all fifteen views and then calls setup, which shows the chosen pane. The builder passes the
 * index as an int under the same key and launches with startActivity, so no result is returned.
 */
package com.lanrolin.activities.userservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserServiceDetailActivity_ extends UserServiceDetailActivity implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initFromBundle registers with this notifier while it is current; the earlier notifier is
		// restored after the base onCreate.
		OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
		initFromBundle(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousHelper);
		setContentView(R.layout.activity_user_service_detail);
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

	public static UserServiceDetailActivity_.UserServiceDetailActivityBuilder createBuilder(Context context) {
		return new UserServiceDetailActivity_.UserServiceDetailActivityBuilder(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; before platform version 5 its first press is routed to
		// onBackPressed here, then the base handler still runs.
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
		content131View = ((TextView) finder.findViewById(R.id.tvUserServiceContent131));
		pane1 = ((ScrollView) finder.findViewById(R.id.svDetail1));
		pane5 = ((ScrollView) finder.findViewById(R.id.svDetail5));
		pane6 = ((ScrollView) finder.findViewById(R.id.svDetail6));
		pane2 = ((ScrollView) finder.findViewById(R.id.svDetail2));
		content61View = ((TextView) finder.findViewById(R.id.tvUserServiceContent61));
		content132View = ((TextView) finder.findViewById(R.id.tvUserServiceContent132));
		content5View = ((TextView) finder.findViewById(R.id.tvUserServiceContent5));
		backButton = ((ImageView) finder.findViewById(R.id.btnTitleLeft));
		content12View = ((TextView) finder.findViewById(R.id.tvUserServiceContent12));
		content62View = ((TextView) finder.findViewById(R.id.tvUserServiceContent62));
		pane3 = ((ScrollView) finder.findViewById(R.id.svDetail3));
		content11View = ((TextView) finder.findViewById(R.id.tvUserServiceContent11));
		pane4 = ((ScrollView) finder.findViewById(R.id.svDetail4));
		// showPane sets the visibility of all six panes for any index from 0 to 5, so a pane id
		// missing from the layout makes setup throw.
		setup();
	}

	private void injectExtras() {
		Bundle args_ = getIntent().getExtras();
		if (args_ != null) {
			if (args_.containsKey("position")) {
				// Uses the same key name as UserServiceActivity_, but here it holds an int index,
				// not a page name.
				detailType = args_.getInt("position");
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Replacing the intent updates detailType without redrawing, so the visible pane stays the
		// same until setup runs again.
		injectExtras();
	}

	public static class UserServiceDetailActivityBuilder {
		private Context context;
		private final Intent intent;

		public UserServiceDetailActivityBuilder(Context context) {
			this.context = context;
			this.intent = new Intent(context, UserServiceDetailActivity_.class);
		}

		public void start() {
			this.context.startActivity(this.intent);
		}

		/**
		 * Zero-based index handed to showPane, which maps it to a pane.
		 */
		public UserServiceDetailActivity_.UserServiceDetailActivityBuilder withPosition(int position) {
			this.intent.putExtra("position", position);
			return this;
		}
	}
}
