/*
 * Shows a news page in a WebView and acts as the view side of a presenter pair. User actions such
 * as back, close, retry, share taps and key-up are passed to the presenter. The presenter calls
 * back into the show, progress and share methods to switch between the loading, content and error
 * layouts. At most one of the web view, error layout and loading layout is visible at a time,
 * while the horizontal progress bar is handled on its own. The view fields and mLoadUrl are filled
 * in by the subclass before initPresenter runs, so every presenter call assumes they are set.
 */
package com.lanrolin.activities.news;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanrolin.activities.BaseActivity;
import com.lanrolin.model.ShareTargetModel;
import com.lanrolin.utils.FlurryTracker;

public class NewsDetailActivity extends BaseActivity implements NewsDetailView {
	private final String TAG = NewsDetailActivity.class.getSimpleName();

    /**
     * Stays empty unless the launching intent carries the URL extra; the presenter finishes the
     * activity when it is given an empty URL.
     */
    String mLoadUrl = "";

    ProgressBar mProgressBarHorizontal;
    RelativeLayout mLoadingLayout;
    RelativeLayout mShareLayout1;
    ImageView mShareIcon1;
    RelativeLayout mShareLayout2;
    WebView mWebView;
    ImageView mShareIcon2;
    ImageView mShareMore;
    LinearLayout mErrorLayout;

	private NewsDetailPresenter mPresenter;

    @Override
    protected void onResume() {
        super.onResume();
        FlurryTracker.logEvent("news_content_page");
    }

	void goBack() {
		mPresenter.goBack();
	}

	void closeWebView() {
		mPresenter.finishActivity();
	}

	void retryLoad() {
		mPresenter.reload();
	}

	/**
	 * Must run after the view fields are bound, because start() immediately asks for the WebView
	 * and begins loading mLoadUrl.
	 */
	void initPresenter() {
		mPresenter = new NewsDetailPresenterImpl(this, mLoadUrl, this);
		mPresenter.start();

	}

	/**
	 * Every key-up goes to the presenter, which consumes only the back key (closing the screen)
	 * and returns false for all other keys.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		return mPresenter.handleKeyUp(keyCode, keyEvent);
	}

	@Override
	public void setLoadingVisible(boolean visible) {

	}

	@Override
	public void showLoadingPage() {
		mProgressBarHorizontal.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showContent(boolean forceHideLoadingBar) {
		if (forceHideLoadingBar) {
			mProgressBarHorizontal.setVisibility(View.GONE);
		}
		mWebView.setVisibility(View.VISIBLE);
		mErrorLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void showErrorPage() {
		mProgressBarHorizontal.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
		FlurryTracker.logEvent("news_content_fail_page");
	}

	@Override
	public void resetWebView() {

	}

	@Override
	public WebView getWebView() {
		return mWebView;
	}

	@Override
	public void setProgress(int progress, boolean pageLoaded) {
		// A 100 reported while pageLoaded is false is held at 99, so (100, false) sets 99 and
		// (100, true) hides the bar; any lower value re-shows a hidden bar and sets it directly.
		if (progress == 100) {
			if (pageLoaded) {
				mProgressBarHorizontal.setVisibility(View.GONE);
			} else {
				mProgressBarHorizontal.setProgress(progress - 1);
			}
		} else {
			if (mProgressBarHorizontal.getVisibility() == View.GONE) {
				mProgressBarHorizontal.setVisibility(View.VISIBLE);
			}
			mProgressBarHorizontal.setProgress(progress);
		}
	}


    @Override
    public void updateShareTarget(int index, boolean support, final ShareTargetModel shareTarget) {
        if (support) {
            if (index == 0) {
	            mShareLayout1.setVisibility(View.VISIBLE);
	            mShareMore.setVisibility(View.VISIBLE);
	            mShareMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.shareWithChooser();
                }
            });
                mShareIcon1.setImageResource(shareTarget.getShareCode());
                mShareLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.shareTo(shareTarget);
                    }
                });
            } else if (index == 1) {
	            mShareLayout2.setVisibility(View.VISIBLE);
                mShareIcon2.setImageResource(shareTarget.getShareCode());
                mShareLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.shareTo(shareTarget);
                    }
                });
            }
        }
    }

}
