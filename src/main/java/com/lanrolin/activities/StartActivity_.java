/*
 * Extends StartActivity with view binding and background execution. onCreate routes listener
 * registration to this instance's notifier. The setContentView call that follows then triggers
 * onViewChanged, which binds the pager, the dots and the next button and then calls initialize.
 * prepareData and initPermissions are overridden so that their parent bodies run on a background
 * executor.
 */
package com.lanrolin.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrolin.R;
import com.lanrolin.views.ScrollViewPager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartActivity_
        extends StartActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // During super.onCreate, this instance's notifier is the active one, so the registration
        // in injectFromBundle attaches here. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Sets the layout after super.onCreate. The overload below fires onViewChanged, so the
        // whole splash setup runs inside this call.
        setContentView(R.layout.activity_splash);
    }

    private void injectFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, a first back press that is not a repeat is sent to onBackPressed by
        // hand; newer levels leave it to the framework.
        if ((SdkVersionHelper.getSdkInt() < 5)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nextButton = (ImageView) hasViews.findViewById(R.id.btn_next);
        viewPager = (ScrollViewPager) hasViews.findViewById(R.id.svpGuide);
        dotsLayout = (LinearLayout) hasViews.findViewById(R.id.llDot);
        View view_btn_next = hasViews.findViewById(R.id.btn_next);
        // The null check lets a layout without btn_next skip the click wiring.
        if ((view_btn_next != null)) {
            view_btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    goToNextPage();
                }
            });
        }
        // Runs last, so every field used by the splash logic is already bound.
        initialize();
    }

    @Override
    public void prepareData() {
        // Runs the parent body on the background executor. Any Throwable goes to the default
        // uncaught-exception handler instead of being lost on that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StartActivity_.super.prepareData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void initPermissions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StartActivity_.super.initPermissions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
