/*
 * Subclass that supplies the agreement page's layout and views. During onCreate it makes its own
 * OnViewChangedNotifier current just long enough to register itself, then restores the previous
 * one and sets the layout. Every setContentView overload then notifies it, and onViewChanged binds
 * the title, the back button and the WebView before calling setupUi. ContextIntentBuilder starts
 * the page from any Context.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AgreementActivity_
    extends AgreementActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap and the later restore bracket injectExtras and the parent onCreate, so the
        // registration lands on viewInjector; the previous notifier is put back afterward.
        OnViewChangedNotifier previousTransientState = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousTransientState);
        setContentView(R.layout.activity_agreement);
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

    public static AgreementActivity_.ContextIntentBuilder builderFor(Context context) {
        return new AgreementActivity_.ContextIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // Below SDK 5, the first back key press also calls onBackPressed before the parent handles
        // the key.
        if ((SdkVersionHelper.getSdkInt() < 5) && ((i == KeyEvent.KEYCODE_BACK) && (keyevent.getRepeatCount() == 0)) ) {
            onBackPressed();
        }
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        webView = ((WebView) hasViews.findViewById(R.id.wvAgreement));
        // setupUi runs each time a content view is set, after all three fields are found.
        setupUi();
    }

    public static class ContextIntentBuilder {

        private Context context;
        private final Intent intent;

        public ContextIntentBuilder(Context context) {
            this.context = context;
            // Targets this subclass so the view binding above takes place when the page opens.
            intent = new Intent(context, AgreementActivity_.class);
        }

        public void startActivity() {
            context.startActivity(intent);
        }

    }

}
