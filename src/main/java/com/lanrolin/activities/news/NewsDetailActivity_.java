/*
 * This is the screen that is actually launched: it reads the URL extra, binds the layout's views
 * into the parent's fields, attaches click listeners to back, close and retry, and then starts the
 * presenter. onCreate registers this object as the view-changed listener and reads the extras
 * before the layout is set. So by the time setContentView fires onViewChanged, the URL and the
 * listener are both in place. Callers start it through the nested intent builder, which writes the
 * URL under the same key that readIntentExtras looks for.
 */
package com.lanrolin.activities.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsDetailActivity_ extends com.lanrolin.activities.news.NewsDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate, so that any of the setContentView
     * overloads can notify them once the views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static com.lanrolin.activities.news.NewsDetailActivity_.NewsDetailIntentBuilder intentBuilder(Context context) {
        return new com.lanrolin.activities.news.NewsDetailActivity_.NewsDetailIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on platform levels below 5 does a first back press (repeat count 0) call
        // onBackPressed here; on newer levels this falls through to the framework, and key-up is
        // still routed to the presenter by the parent.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so registrations made
        // there land on this activity's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and starts the
        // presenter, so this must come after the extras have been read.
        setContentView(R.layout.activity_news_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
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

    /**
     * Each lookup returns null if the id is absent from the layout; the click listeners are
     * guarded against that, but the field casts are not. initPresenter comes last because the
     * presenter reads mWebView at once.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mProgressBarHorizontal = ((ProgressBar) hasViews.findViewById(R.id.pbLoading));
        mLoadingLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlNewsLoading));
        mShareLayout1 = ((RelativeLayout) hasViews.findViewById(R.id.rlShare1));
        mShareIcon1 = ((ImageView) hasViews.findViewById(R.id.ivShare1));
        mShareLayout2 = ((RelativeLayout) hasViews.findViewById(R.id.rlShare2));
        mWebView = ((WebView) hasViews.findViewById(R.id.wvNewsDetail));
        mShareIcon2 = ((ImageView) hasViews.findViewById(R.id.ivShare2));
        mShareMore = ((ImageView) hasViews.findViewById(R.id.ivShareMore));
        mErrorLayout = ((LinearLayout) hasViews.findViewById(R.id.llNewsDetailError));
        {
            View view = hasViews.findViewById(R.id.ivNewsDetailBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        goBack();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ivWVClose);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        closeWebView();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvRetry);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        retryLoad();
                    }

                }
                );
            }
        }
        initPresenter();
    }

    private void readIntentExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("mLoadUrl")) {
                this.mLoadUrl = ((String) extras_.getString("mLoadUrl"));
            }
        }
    }

    /**
     * Re-reads the URL extra when the intent is replaced; a presenter already built keeps the URL
     * it was given in initPresenter.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    public static class NewsDetailIntentBuilder {

        private Context context_;
        private final Intent intent_;

        public NewsDetailIntentBuilder(Context context) {
            context_ = context;
            intent_ = new Intent(context, NewsDetailActivity_.class);
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * The key "mLoadUrl" must match the one readIntentExtras checks; otherwise the screen
         * opens with an empty URL and finishes immediately.
         */
        public com.lanrolin.activities.news.NewsDetailActivity_.NewsDetailIntentBuilder mLoadUrl(String mLoadUrl) {
            intent_.putExtra("mLoadUrl", mLoadUrl);
            return this;
        }

    }

}
