/*
 * Drives a user-service view: it sets up the title bar, shows loading, fetches titles through a
 * resource-backed loader and copies them into its own list before showing them. Detail and
 * feedback requests start other activities from the stored context, with the detail screen told
 * which position was chosen.
 */
package com.lanrolin.activities.userservice;

import android.content.Context;

import com.lanrolin.activities.FeedBackActivity_;

import java.util.ArrayList;
import java.util.List;

public class UserServicePresenterImpl implements UserServicePresenter {

	private Context context;
	private UserServiceView view;
	private List<String> titles = new ArrayList<String>();
	private TitleLoader titleLoader;

	public UserServicePresenterImpl(Context context, UserServiceView view) {
		this.context = context;
		this.view = view;
		titleLoader = new DefaultTitleLoader();
	}

	@Override
	public void loadServiceTitles() {
		view.initTitleBar();
		view.showLoading();
		titleLoader.loadTitles(context, new TitleLoader.TitleCallback() {

			@Override
			public void onTitlesLoaded(List<String> titl) {
				// The list is cleared and refilled rather than replaced, so the view receives the
				// same list object on every load.
				titles.clear();
				titles.addAll(titl);
				view.showTitles(titles);
				view.hideLoading();
			}
		});
	}

	@Override
	public void openDetail(int index) {
		openUserServiceDetail(index);
	}

	public void openUserServiceDetail(int index) {
		UserServiceDetailActivity_.createBuilder(context).withPosition(index).start();
	}

	@Override
	public void openFeedback() {
		FeedBackActivity_.createBuilder(context)
				.pageName("sb_contact_page_click_message")
				.start();
	}
}
