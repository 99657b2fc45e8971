/*
 * Subclass that binds the list, title, back button and loading overlay once the white-list layout
 * is set, then runs initialize. It moves loadAppList onto a background executor and forwards the
 * Otto status event to the parent handler. onCreate makes its own notifier current during
 * super.onCreate and restores the previous one. It then sets the layout, which fires
 * onViewChanged.
 */
package com.lanrolin.activities.vpn;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.otto.model.event.IntHolder;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WhiteListActivity_
    extends WhiteListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_white_list);
    }

    private void registerInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, a first, unrepeated back press calls onBackPressed, and the default
        // handling still runs.
        if (((SdkVersionHelper.getSdkInt()<5)&&((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.listView = ((StickyListHeadersListView) hasViews.findViewById(R.id.lvAppList));
        this.titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        this.backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        this.loadingView = ((RelativeLayout) hasViews.findViewById(R.id.rlInitLoading));
        // initialize needs all four views. The loadAppList it calls goes through the override
        // below, so the scan leaves the UI thread.
        initialize();
    }

    @Subscribe
    @Override
    public void receiveVPNStatusOtto(IntHolder code) {
        super.receiveVPNStatusOtto(code);
    }

    @Override
    public void loadAppList() {
        // Runs the parent's scan with no delay on the executor's threads, off the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WhiteListActivity_.super.loadAppList();
                } catch (Throwable exception) {
                    // Any throwable from the scan is passed to the default uncaught-exception
                    // handler, as if it had been thrown on this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        });
    }

}
