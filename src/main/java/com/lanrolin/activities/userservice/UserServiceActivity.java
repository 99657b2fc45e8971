/*
 * Lists user-service topics under a header with a leave-message button and opens the detail for a
 * tapped topic. Work is split with UserServicePresenter: this activity builds the presenter in
 * setup and asks it to load titles. It then renders what it receives through the UserServiceView
 * methods, while the presenter opens details and feedback. The page name from the intent tags the
 * timed analytics event started in onResume and ended in onPause.
 */
package com.lanrolin.activities.userservice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.adapter.AdapterViewHolder;
import com.lanrolin.utils.adapter.ItemListAdapter;

import java.util.List;

public class UserServiceActivity extends BaseActivity implements UserServiceView {
	ListView contentList;
	TextView titleView;
	ImageView backButton;
	ProgressBar loadingBar;
	/**
	 * One-based topic to open on start; 0 or less opens none and only the list is shown.
	 */
	int itemIndex = 0;
	/**
	 * Analytics position used when the intent carries no position extra.
	 */
	String pageName = "setting_page";
	private UserServicePresenter presenter;
	private ItemListAdapter<String> contentAdapter;

	void setup() {
		initPresenter();
	}

	private void initPresenter() {
		presenter = new UserServicePresenterImpl(this, this);
		presenter.loadServiceTitles();
		bindItemClicks();
		// Subtracting one gives the same zero-based detail index that list clicks pass.
		if(itemIndex > 0){
			presenter.openDetail(itemIndex - 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryTracker.logTimedEventWithPosition("setting_contact_page", pageName);
	}

	@Override
	protected void onPause() {
		FlurryTracker.endTimedEventWithPosition("setting_contact_page", pageName);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		FlurryTracker.logEvent("setting_contact_page_back");
		super.onDestroy();
	}

	private void bindItemClicks() {
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has one header view, so item position 1 maps to detail 0; the header
				// itself opens no detail.
				if (position > 0) {
					presenter.openDetail(position - 1);
				}
			}
		});
	}

	@Override
	public void initTitleBar() {
		titleView.setText(R.string.user_service_title);
		setBackButton(backButton, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void showTitles(List<String> titles) {
		// Inflated without a parent, so layout params on the header's root element are not
		// applied.
		View headerView = getLayoutInflater().inflate(R.layout.layout_user_service_top, null);
		headerView.findViewById(R.id.tvLeaveMessage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryTracker.logEvent("setting_contact_page_click_message");
				presenter.openFeedback();
			}
		});
		contentAdapter = new ItemListAdapter<String>(this, R.layout.item_user_service, titles) {
			@Override
			protected void bindItem(AdapterViewHolder holder, String s, int position) {
				holder.setText(R.id.tvUserServiceContentItem, s);
			}
		};
		// The header is added before the adapter is set, since older ListView versions reject
		// addHeaderView after setAdapter; it also shifts every item position by one, which
		// bindItemClicks undoes.
		contentList.addHeaderView(headerView);
		contentList.setAdapter(contentAdapter);
	}

	@Override
	public void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		loadingBar.setVisibility(View.GONE);
	}
}
