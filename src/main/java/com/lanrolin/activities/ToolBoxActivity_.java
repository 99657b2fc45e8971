/*
 * Binds ToolBoxActivity to the activity_toolbox layout. Setting the content view fires
 * onViewChanged, which assigns the title-bar fields, wires the data-saver and hotspot rows to
 * their open methods, and then calls initTitleBar. A nested builder starts this screen from a
 * fragment.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ToolBoxActivity_ extends ToolBoxActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // During super.onCreate, this instance's notifier is active, so the listener registration
        // lands here. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Each setContentView overload notifies the listener, so the views are bound inside this
        // call.
        setContentView(R.layout.activity_toolbox);
    }

    private void injectFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    /**
     * Builds an intent for this screen from a fragment. The fragment must be attached, because the
     * context comes from getActivity().
     */
    public static ToolBoxActivity_.IntentBuilder intent(Fragment fragment) {
        return new ToolBoxActivity_.IntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, a first back press that is not a repeat is forwarded to
        // onBackPressed.
        if ((SdkVersionHelper.getSdkInt() < 5)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        backButton = (ImageView) hasViews.findViewById(R.id.btnTitleLeft);
        titleView = (TextView) hasViews.findViewById(R.id.tvTitle);
        {
            View view = hasViews.findViewById(R.id.rlDataSaver);
            // Each row is wired only if the layout contains it; a missing row is skipped without
            // error.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openDataSaver();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rlHotspot);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openHotspot();
                    }
                });
            }
        }
        // Called after both title views are assigned, because initTitleBar uses them.
        initTitleBar();
    }

    public static class IntentBuilder {

        private Context context;
        private final Intent intent;
        private Fragment fragment;

        public IntentBuilder(Fragment fragment) {
            this.fragment = fragment;
            // The context is taken once, when the builder is created, and start later uses that
            // same context.
            context = fragment.getActivity();
            intent = new Intent(context, ToolBoxActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }

    }

}
