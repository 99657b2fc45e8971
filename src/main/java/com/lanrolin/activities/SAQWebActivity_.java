/*
 * Subclass that wires SAQWebActivity to its layout and launch intent. init_ registers this
 * instance for view changes and copies the "mTitle" and "mLoadUrl" extras into title and url
 * before super.onCreate runs. setContentView with activity_saq_webview then fires onViewChanged,
 * which looks up the WebView, title text and loading overlay, binds the left button to close and
 * calls init. IntentBuilder_ writes the same two extra keys, so builder calls and the fields stay
 * in step.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SAQWebActivity_
    extends SAQWebActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SAQWebActivity_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // The swap must cover init_ and super.onCreate, so the registration in init_ goes to this
        // instance's notifier; afterwards the previous notifier is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here is what triggers onViewChanged and therefore init, so init always sees
        // the extras injected earlier in onCreate.
        setContentView(R.layout.activity_saq_webview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate and before the layout is set, so title and url are in place
        // before bindData reads them.
        injectExtras();
    }

    public void setContentView(int layoutResID) {
        // Listeners are notified after the view tree is set, so lookups in onViewChanged find the
        // inflated views.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for launching: for example intent(ctx).title(t).url(u).start() opens this
     * activity showing t and loading u.
     */
    public static SAQWebActivity_.IntentBuilder_ intent(Context context) {
        return new SAQWebActivity_.IntentBuilder_(context);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the first back event (repeat count 0) calls onBackPressed; the event still
        // goes to the superclass in every case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        // All three views are assigned before init is called at the end of this method, because
        // setUpWebView and bindData use them.
        webView = ((WebView) hasViews.findViewById(R.id.wvH5));
        titleText = ((TextView) hasViews.findViewById(R.id.tvTitle));
        loadingLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlNewsLoading));
        View view_btnTitleLeft = hasViews.findViewById(R.id.btnTitleLeft);
        // If the layout has no btnTitleLeft, no close handler is attached.
        if (view_btnTitleLeft!= null) {
            view_btnTitleLeft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    close();
                }

            }
            );
        }
        init();
    }

    private void injectExtras() {
        // When there are no extras, or a key is missing, the field keeps its current value, which
        // starts as an empty string.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mTitle")) {
                title = extras_.getString("mTitle");
            }
            if (extras_.containsKey("mLoadUrl")) {
                url = extras_.getString("mLoadUrl");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so title and url follow the new intent; nothing here reloads the
        // page or updates the title view.
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Each setter returns the builder so calls can be chained; calling a setter twice keeps the
     * last value, because putExtra replaces the earlier one.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SAQWebActivity_.class);
        }

        public void start() {
            // Starts the activity from the context given to the constructor, using whatever extras
            // have been set so far.
            context_.startActivity(intent_);
        }

        public SAQWebActivity_.IntentBuilder_ title(String title) {
            intent_.putExtra("mTitle", title);
            return this;
        }

        public SAQWebActivity_.IntentBuilder_ url(String url) {
            intent_.putExtra("mLoadUrl", url);
            return this;
        }

    }

}
