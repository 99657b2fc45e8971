/*
 * A notifier held per instance is made current during onCreate so this activity registers with it;
 * setting the layout then makes the notifier call onViewChanged. setIntent rereads pageName for a
 * later intent.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass: binds the views of activity_flow_statistics, reads the pageName extra and
 * then calls initViews.
 */
public final class FlowStatisticsActivity_ extends FlowStatisticsActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier that calls onViewChanged after any setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only for init_ and super.onCreate so the registration lands on this instance;
        // restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate, so pageName is set before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_flow_statistics);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without the key, pageName keeps its current value, which is null on a fresh instance.
        if (extras_ != null && extras_.containsKey("pageName")) {
            pageName = extras_.getString("pageName");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A later intent replaces pageName.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so a new layout rebinds the views and reruns initViews.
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

    public static FlowStatisticsActivity_.IntentBuilder createBuilder(Context context) {
        return new FlowStatisticsActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the first Back press is sent to onBackPressed; super still receives the key.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        flowList = ((ListView) hasViews.findViewById(R.id.lvFlow));
        // initViews runs after all three fields are assigned, since it uses them.
        initViews();
    }

    public static class IntentBuilder {

        private final Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, FlowStatisticsActivity_.class);
        }

        /**
         * Stores the extra that injectExtras_ reads back into pageName.
         */
        public FlowStatisticsActivity_.IntentBuilder pageName(String pageName) {
            intent.putExtra("pageName", pageName);
            return this;
        }

        /**
         * Starts the screen from the builder's context with no request code.
         */
        public void start() {
            context.startActivity(intent);
        }
    }
}
