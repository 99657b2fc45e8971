/*
 * Subclass of FeedBackActivity that fills its fields before use and builds the intents that open
 * it. onCreate loads the tag arrays and the returnResult and clickEvent extras, then sets the
 * layout. Setting any layout makes the notifier call onViewChanged, which looks up the views and
 * ends with setupUi. setIntent reads the extras again for a later intent.
 */
package com.lanrolin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.views.FastReplyView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the tag arrays, the extras and the views of FeedBackActivity, then calls
 * setupUi(); this is the class that is started.
 */
public final class FeedBackActivity_ extends FeedBackActivity
    implements HasViews, OnViewChangedListener
{

    public static final String RETURN_RESULT_EXTRA = "returnResult";
    public static final String CLICK_EVENT_EXTRA = "clickEvent";
    /**
     * Per-instance notifier that this activity registers with during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ and super.onCreate run, so the registration in
        // init_ lands on it; the previous one is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so tagLabels, tagValues and the extras are already set
        // when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so setupUi runs at the end of onCreate.
        setContentView(R.layout.activity_feedback);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        tagLabels = resources_.getStringArray(R.array.feedback_tag_labels);
        tagValues = resources_.getStringArray(R.array.feedback_tag_values);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload notifies, so a layout set later also rebinds the views and
        // runs setupUi again.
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

    public static FeedBackActivity_.IntentBuilder_ createBuilder(Context context) {
        return new FeedBackActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 the first Back press is routed to onBackPressed here; the key is
        // still passed to super.
        if (((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, and the field is then null.
        titleView = ((TextView) hasViews.findViewById(R.id.tvTitle));
        backButton = ((ImageView) hasViews.findViewById(R.id.btnTitleLeft));
        submitButton = ((Button) hasViews.findViewById(R.id.btnFbSubmit));
        tagView = ((FastReplyView) hasViews.findViewById(R.id.frvFbTags));
        problemInput = ((EditText) hasViews.findViewById(R.id.etFbProblem));
        contactInput = ((EditText) hasViews.findViewById(R.id.etFbContact));
        loadingLayout = ((FrameLayout) hasViews.findViewById(R.id.flFbLoading));
        // setupUi runs only after every view field is assigned.
        setupUi();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Absent extras or absent keys leave the fields' current values untouched.
        if (extras_!= null) {
            if (extras_.containsKey(RETURN_RESULT_EXTRA)) {
                returnResult = extras_.getBoolean(RETURN_RESULT_EXTRA);
            }
            if (extras_.containsKey(CLICK_EVENT_EXTRA)) {
                clickEvent = extras_.getString(CLICK_EVENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Rereads the extras so returnResult and clickEvent follow the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Fluent builder of the intent that starts FeedBackActivity_; all extras go onto one Intent,
     * which get returns as is.
     */
    public static class IntentBuilder_ {

        private Context context;
        private final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            intent = new Intent(context, FeedBackActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public void start() {
            context.startActivity(intent);
        }

        public FeedBackActivity_.IntentBuilder_ fromRateUs(boolean returnResult) {
            intent.putExtra(RETURN_RESULT_EXTRA, returnResult);
            return this;
        }

        public FeedBackActivity_.IntentBuilder_ source(String clickEvent) {
            intent.putExtra(CLICK_EVENT_EXTRA, clickEvent);
            return this;
        }

        /**
         * source and pageName write the same CLICK_EVENT_EXTRA key, so whichever is called last
         * decides clickEvent.
         */
        public FeedBackActivity_.IntentBuilder_ pageName(String clickEvent) {
            intent.putExtra(CLICK_EVENT_EXTRA, clickEvent);
            return this;
        }

    }

}
