/*
 * Lists share targets. Each row shows the target's package name as its label and, when its share
 * code is non-zero, uses that code as the icon's drawable resource id. Odd positions get the
 * right-hand card background and even positions the left-hand one. Only the first row shows its
 * divider.
 */
package com.lanrolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.ShareTargetModel;

import java.util.List;

public class ShareFriendsAdapter extends BaseAdapter {

	private Context context;
	private List<ShareTargetModel> platforms;

	public ShareFriendsAdapter(Context context, List<ShareTargetModel> platforms) {
		this.context = context;
		this.platforms = platforms;
	}

	@Override
	public int getCount() {
		return platforms.size();
	}

	@Override
	public Object getItem(int position) {
		return platforms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share_friends, parent, false);
			holder = new ViewHolder();
			holder.platformIcon = (ImageView) convertView.findViewById(R.id.item_ivPlatformPic);
			holder.platformName = (TextView) convertView.findViewById(R.id.item_tvPlatformName);
			holder.divider = (ImageView) convertView.findViewById(R.id.itemShareFriendDivider);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.itemShareFriendsLy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShareTargetModel item = platforms.get(position);
		holder.platformName.setText(item.getPackageName());
		// A zero code leaves the icon untouched, so a recycled row keeps the previous target's
		// image.
		if (item.getShareCode() != 0) {
			holder.platformIcon.setImageResource(item.getShareCode());
		}

		// Position 3 is odd and takes the right background; position 2 takes the left one.
		holder.layout.setBackgroundDrawable(context.getResources().getDrawable(
						position % 2 == 1 ? R.drawable.bg_card_gray_right2 : R.drawable.bg_card_gray_left2));
		if (position % 2 != 1) {
		}

		 // Set on every bind so a view recycled from row 0 does not carry its divider to other
		 // rows.
		 holder.divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		 return convertView;
	}

	class ViewHolder {
		ImageView platformIcon;
		TextView platformName;
		ImageView divider;
		RelativeLayout layout;
	}

}
