/*
 * Display operations the presenter calls on the screen: switching between the loading, content and
 * error layouts, updating progress and filling share slots.
 */
package com.lanrolin.activities.news;

import android.webkit.WebView;

import com.lanrolin.model.ShareTargetModel;

public interface NewsDetailView {
	void setLoadingVisible(boolean loadingVisible);
	void showLoadingPage();
	void showContent(boolean forceHideLoadingBar);
	void showErrorPage();

	void resetWebView();

	WebView getWebView();

	void setProgress(int progress, boolean pageLoaded);

    void updateShareTarget(int i, boolean mHasShareTarget, ShareTargetModel shareTarget);

}
