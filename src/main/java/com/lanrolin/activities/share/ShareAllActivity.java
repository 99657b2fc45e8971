/*
 * Offers a grid of share targets for a piece of text and reports back once the user has gone
 * through one of them. bindShareTargets asks ShareUtils for the targets and shows each one's icon
 * and name. A tap launches an ACTION_SEND plain-text intent at that target's component with
 * request code 0. When it returns, onActivityResult sets RESULT_OK and closes, which is the result
 * Share2ViewPasswordActivity waits for.
 */
package com.lanrolin.activities.share;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.model.ShareTargetModel;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ShareUtils;
import com.lanrolin.utils.adapter.AdapterViewHolder;
import com.lanrolin.utils.adapter.ItemListAdapter;

import java.util.List;

public class ShareAllActivity extends BaseActivity {
	GridView shareGrid;
	/**
	 * Text handed in by the caller; stays empty when no shareContent extra is given.
	 */
	String shareContent = "";

	void setupViews() {
		loadShareTargets();
	}

	private void loadShareTargets() {
		bindShareTargets();
	}

	private void bindShareTargets() {
		final List<ShareTargetModel> targets = ShareUtils.getShareTargets(getApplicationContext(), 0, shareContent);
		// With no targets, neither an adapter nor a click listener is set, so the grid stays
		// empty.
		if (targets.size() > 0) {
			shareGrid.setAdapter(new ItemListAdapter<ShareTargetModel>(this, R.layout.item_share_all, targets) {
				@Override
				protected void bindItem(AdapterViewHolder holder, ShareTargetModel model, int position) {
					holder.setImageResource(R.id.ivPlatformPic, model.getShareCode());
					holder.setText(R.id.tvPlatformName, model.getPackageName());
				}
			});
			shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps that FastClickUtil flags as too quick for this position are dropped.
					if (FastClickUtil.isFastClick(position)) {
						return;
					}
					if (position >= 0 && position < targets.size()) {
						FlurryTracker.logEventWithType("setting_share_click_button", targets.get(position).getPackageName());
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, targets.get(0).getLabel());
						sendIntent.setComponent(new ComponentName(targets.get(position).getActivityName(), targets.get(position).getIconName()));
						Logger.d("ShareAllActivity", "  share button  flurry type =" + targets.get(position).getTitle());
						// Request code 0 is the only one onActivityResult acts on.
						startActivityForResult(sendIntent, 0);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// The share target's result code is ignored, so a cancelled share also returns
			// RESULT_OK to the caller.
			setResult(RESULT_OK);
			finish();
		}
	}
}
