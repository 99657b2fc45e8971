/*
 * Subclass that supplies the About page's layout and views. onCreate makes its own
 * OnViewChangedNotifier current, registers itself on it, runs the parent onCreate, restores the
 * previous notifier and only then sets the layout. Each setContentView overload notifies the
 * listener, so onViewChanged looks up the three views and calls setupUi right after a layout is
 * set. FragmentIntentBuilder starts the page from a fragment's activity.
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

public final class AboutActivity_
    extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration inside injectExtras goes to whichever notifier is current, so the swap must
        // happen before it and be undone after super.onCreate.
        OnViewChangedNotifier previousTransientState = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousTransientState);
        // The layout is set after the notifier is restored; the overrides below still reach
        // viewInjector because they use the field directly.
        setContentView(R.layout.activity_about);
    }

    private void injectExtras(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    public static AboutActivity_.FragmentIntentBuilder builderFor(Fragment fragment) {
        return new AboutActivity_.FragmentIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // On SDK levels below 5, a first press of the back key is also routed to onBackPressed;
        // the key event still goes to the parent afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5) && ((i == KeyEvent.KEYCODE_BACK) && (keyevent.getRepeatCount() == 0)) ) {
            onBackPressed();
        }
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        versionView = ((TextView) hasViews.findViewById(R.id.tvAboutVersion));
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        // setupUi reads the fields assigned just above, so the lookups must come first.
        setupUi();
    }

    public static class FragmentIntentBuilder {

        private Fragment fragment;
        private Context context;
        private final Intent intent;

        public FragmentIntentBuilder(Fragment fragment) {
            this.fragment = fragment;
            this.context = fragment.getActivity();
            // The intent targets AboutActivity_, so the view wiring above runs when the page
            // starts.
            intent = new Intent(context, AboutActivity_.class);
        }

        public void startActivity() {
            context.startActivity(intent);
        }

    }

}
