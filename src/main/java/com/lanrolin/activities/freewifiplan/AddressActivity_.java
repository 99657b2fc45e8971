/*
 * Subclass of AddressActivity that fills in its view fields. During onCreate it swaps in its own
 * OnViewChangedNotifier, registers itself on it, and then restores the previous notifier. Each
 * setContentView override then notifies that notifier, which calls onViewChanged. onViewChanged
 * finds the three views by id and calls init. IntentBuilder starts this subclass, not the parent.
 */
package com.lanrolin.activities.freewifiplan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressActivity_ extends AddressActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaced. Registration in initNotifier happens
        // between the swap and the restore, so this activity is tied only to viewNotifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so init runs only once the layout is attached
        // and the views can be found.
        setContentView(R.layout.activity_address);
    }

    private void initNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }


    public static AddressActivity_.IntentBuilder intent(Context context) {
        return new AddressActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK versions below 5 is a first, non-repeated back key sent to onBackPressed. In
        // every case the event still goes on to super.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == android.view.KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        lvInfo=(android.widget.ListView) finder.findViewById(R.id.lvInfo) ;
        tvTitle=(android.widget.TextView) finder.findViewById(R.id.tvTitle) ;
        btnTitleLeft=(android.widget.ImageView) finder.findViewById(R.id.btnTitleLeft) ;
        // init runs after the three fields are set, because setupTitleBar uses tvTitle and
        // btnTitleLeft.
        init();
    }

    public static class IntentBuilder {
        private Context context_;
        private final Intent intent_;

        public IntentBuilder(Context context) {
            context_ = context;
            // The intent targets AddressActivity_, so the started screen gets this view wiring.
            intent_ = new Intent(context_, AddressActivity_.class);
        }

        public void start() {
            context_.startActivity(intent_);
        }
    }

}
