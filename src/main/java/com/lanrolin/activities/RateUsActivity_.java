/*
 * Subclass of RateUsActivity that binds the layout's views into the parent's fields and then runs
 * initialize. onCreate registers this object with its own OnViewChangedNotifier, then sets the
 * layout. Each setContentView then makes the notifier call onViewChanged, which looks up the five
 * views and starts the parent's setup. On very old platform levels it also routes the back key to
 * onBackPressed.
 */
package com.lanrolin.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.views.RateUsView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RateUsActivity_ extends RateUsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registration in injectExtras_ go to it.
        // The previous notifier is restored after super.onCreate, so other instances are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, so the fields are bound and initialize runs
        // only after super.onCreate has returned.
        setContentView(R.layout.activity_rate_us);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three setContentView forms notify, so the views are rebound whichever form sets the
     * content.
     */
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
        // The framework calls onBackPressed itself from platform level 5 on. Below that, the first
        // back press, with repeat count 0, is routed to it here.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        starView = ((RateUsView) hasViews.findViewById(R.id.ruStar));
        titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        tipView = ((TextView) hasViews.findViewById(R.id.tvRateTip));
        successLayout = ((LinearLayout) hasViews.findViewById(R.id.llRateSuccess));
        initialize();
    }

}
