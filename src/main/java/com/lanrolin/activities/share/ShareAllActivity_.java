/*
 * Subclass that connects the share grid to its layout and intent and supplies a builder for
 * starting it. onCreate registers this object as a view listener and reads the shareContent extra
 * before the base onCreate, then sets the layout. The resulting view-changed callback finds the
 * grid and calls setupViews, so the text is in place before targets are bound.
 * ShareAllActivityBuilder puts the text into the intent and starts the activity, asking for a
 * result when it can.
 */
package com.lanrolin.activities.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareAllActivity_ extends ShareAllActivity implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration in initFromBundle goes to this notifier while it is current; the earlier
		// notifier is restored after the base onCreate.
		OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
		initFromBundle(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousHelper);
		setContentView(R.layout.activity_share_all);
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

	public static ShareAllActivity_.ShareAllActivityBuilder createBuilder(Context context) {
		return new ShareAllActivity_.ShareAllActivityBuilder(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; before platform version 5 it is sent to onBackPressed here
		// on its first press, and the event still reaches the base handler.
		if (SdkVersionHelper.getSdkInt() < 5) {
			if (keyCode == 4 && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		// The grid is bound before setupViews, which sets its adapter without a null check.
		shareGrid = ((GridView) finder.findViewById(R.id.gvShareFriends));
		setupViews();
	}

	private void injectExtras() {
		Bundle args_ = getIntent().getExtras();
		if (args_ != null) {
			if (args_.containsKey("shareContent")) {
				// A present key holding null sets shareContent to null rather than keeping the
				// empty default.
				shareContent = args_.getString("shareContent");
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// A replaced intent updates shareContent, but the grid keeps the targets built from the
		// old text.
		injectExtras();
	}

	public static class ShareAllActivityBuilder {
		private Context context;
		private final Intent intent;
		private android.app.Fragment fragment;
		private android.support.v4.app.Fragment supportFragment;

		public ShareAllActivityBuilder(Context context) {
			this.context = context;
			this.intent = new Intent(context, ShareAllActivity_.class);
		}

		/**
		 * Uses the support fragment if set, else the platform fragment, else the context when it
		 * is an Activity, each with startActivityForResult; any other context falls back to
		 * startActivity, and then no result reaches the caller.
		 */
		public void start(int requestCode) {
			if (this.supportFragment != null) {
				this.supportFragment.startActivityForResult(this.intent, requestCode);
			} else {
				if (this.fragment != null) {
					this.fragment.startActivityForResult(this.intent, requestCode);
				} else {
					if ((this.context instanceof Activity)) {
						((Activity) this.context).startActivityForResult(this.intent, requestCode);
					} else {
						this.context.startActivity(this.intent);
					}
				}
			}
		}

		/**
		 * Returns the same builder so calls can chain into start.
		 */
		public ShareAllActivity_.ShareAllActivityBuilder withShareContent(String shareContent) {
			this.intent.putExtra("shareContent", shareContent);
			return this;
		}
	}
}
