/*
 * Shows one user-service answer by making one of six scroll panes visible and hiding the rest.
 * setup runs initTitleBar, which calls showPane with detailType, wires the back button to finish
 * and sets the title. Only some panes get their text filled here, from HTML string resources; the
 * others show whatever their layout holds.
 */
package com.lanrolin.activities.userservice;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;

public class UserServiceDetailActivity extends BaseActivity {
	TextView titleView;
	ImageView backButton;
	ScrollView pane1;
	ScrollView pane2;
	ScrollView pane3;
	ScrollView pane4;
	ScrollView pane5;
	ScrollView pane6;
	TextView content11View;
	TextView content12View;
	TextView content131View;
	TextView content132View;
	TextView content5View;
	TextView content61View;
	TextView content62View;
	/**
	 * Index of the topic to show, from the position extra; 0 when the extra is absent.
	 */
	int detailType;

	void setup() {
		initViews();
	}

	private void initViews() {
		initExtras();
		initTitleBar();
		initHeader();
		initFooter();
	}

	private void initFooter() {
	}

	private void initHeader() {
	}

	private void initTitleBar() {
		// detailType is already set here because extras are read before the views are bound.
		showPane(detailType);
		setBackButton(backButton, 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleView.setText(R.string.user_service_detail_title);
	}

	private void showPane(int index) {
		// Index to pane: 0 to pane1, 1 to pane2, 2 to pane6, 3 to pane3, 4 to pane4 and 5 to
		// pane5. Any other value matches no case and leaves every pane as the layout sets it.
		switch (index) {
			case 0:
				pane1.setVisibility(View.VISIBLE);
				pane2.setVisibility(View.GONE);
				pane3.setVisibility(View.GONE);
				pane4.setVisibility(View.GONE);
				pane5.setVisibility(View.GONE);
				pane6.setVisibility(View.GONE);
				// Html.fromHtml turns the markup in these strings into styled text; the panes for
				// indexes 1, 3 and 4 get no text set here.
				content11View.setText(Html.fromHtml(getString(R.string.user_service_content_1_1)));
				content12View.setText(Html.fromHtml(getString(R.string.user_service_content_1_2)));
				content131View.setText(Html.fromHtml(getString(R.string.user_service_content_1_3_1)));
				content132View.setText(Html.fromHtml(getString(R.string.user_service_content_1_3_2)));
				break;
			case 1:
				pane1.setVisibility(View.GONE);
				pane2.setVisibility(View.VISIBLE);
				pane3.setVisibility(View.GONE);
				pane4.setVisibility(View.GONE);
				pane5.setVisibility(View.GONE);
				pane6.setVisibility(View.GONE);
				break;
			case 2:
				pane1.setVisibility(View.GONE);
				pane2.setVisibility(View.GONE);
				pane3.setVisibility(View.GONE);
				pane4.setVisibility(View.GONE);
				pane5.setVisibility(View.GONE);
				pane6.setVisibility(View.VISIBLE);
				content61View.setText(Html.fromHtml(getString(R.string.user_service_content_6_1)));
				content62View.setText(Html.fromHtml(getString(R.string.user_service_content_6_2)));
				break;
			case 3:
				pane1.setVisibility(View.GONE);
				pane2.setVisibility(View.GONE);
				pane3.setVisibility(View.VISIBLE);
				pane4.setVisibility(View.GONE);
				pane5.setVisibility(View.GONE);
				pane6.setVisibility(View.GONE);
				break;
			case 4:
				pane1.setVisibility(View.GONE);
				pane2.setVisibility(View.GONE);
				pane3.setVisibility(View.GONE);
				pane4.setVisibility(View.VISIBLE);
				pane5.setVisibility(View.GONE);
				pane6.setVisibility(View.GONE);
				break;
			case 5:
				pane1.setVisibility(View.GONE);
				pane2.setVisibility(View.GONE);
				pane3.setVisibility(View.GONE);
				pane4.setVisibility(View.GONE);
				pane5.setVisibility(View.VISIBLE);
				pane6.setVisibility(View.GONE);
				content5View.setText(Html.fromHtml(getString(R.string.user_service_content_5)));
				break;
		}
	}

	private void initExtras() {
	}
}
