/*
 * Binds a list of Wi-Fi scan entries whose row look is chosen by each model's connect count: 0
 * shows a waiting hourglass, 1 an error mark, 2 a progress bar with time text, and 3 a no-location
 * mark. The listener fills the progress bar and time text of count-2 rows. When totals are on, it
 * also fills the total-time text in row 0's header. setItems replaces the whole list and redraws
 * it, while refreshItem and updateTime repaint one already-shown row view in place. setListener
 * must be called before any count-2 row or totals header is bound, since both paths call the
 * listener without a null check.
 */
package com.lanrolin.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.WifiItemModel;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.WifiIconUtil;
import com.lanrolin.utils.WifiManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class FeelLuckAdapter extends BaseAdapter {

	/**
	 * Log tag used by bindItem.
	 */
	String tag = "FeelLuckAdapter";

	private WifiManagerHelper wifiHelper;

	LayoutInflater inflater;
	Context context;

	private FeelLuckListener listener;
	/**
	 * The adapter's own list of rows: setItems copies into it, so later changes to the caller's
	 * list are not seen here.
	 */
	List<WifiItemModel> items = new ArrayList<WifiItemModel>();

	/**
	 * Set by setItems; it switches the progress scale to 1000 and shows the totals header on row
	 * 0.
	 */
	private boolean showTotal = false;

	private int pendingCount = 0;

	private int selectedIndex = 0;

	/**
	 * The inflater and the shared WifiManagerHelper are taken from the context once and reused for
	 * every row.
	 */
	public FeelLuckAdapter(Context context) {
		this.context = context;
		wifiHelper = WifiManagerHelper.getInstance(context);
		inflater = LayoutInflater.from(context);
	}

	public void setListener(FeelLuckListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row view is inflated and its children cached only when the list offers none to
		// recycle; otherwise the holder stored in its tag is reused.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_fl_wifi_list, parent, false);
			holder = new ViewHolder();
			holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.rlFLMain);
			holder.totalLayout = (RelativeLayout) convertView.findViewById(R.id.rlFlTotal);
			holder.totalNum = (TextView) convertView.findViewById(R.id.tvFlTotalNum);
			holder.totalTime = (TextView) convertView.findViewById(R.id.tvFlTotalTime);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.ivFlLevel);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvFlName);
			holder.stateText = (TextView) convertView.findViewById(R.id.tvFlState);
			holder.stateIcon = (ImageView) convertView.findViewById(R.id.ivFlMark);
			holder.divider = (ImageView) convertView.findViewById(R.id.ivFlDivider);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbFlProgress);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvFlTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WifiItemModel info = items.get(position);

		// The maximum is set before bindItem, so the listener's updateProgress already sees the
		// right scale. With totals on, progress 500 fills half the bar; otherwise 50 of 100 does.
		if (showTotal) {
			holder.progressBar.setMax(1000);
		} else {
			holder.progressBar.setMax(100);
		}
		bindItem(holder, info);

		// Only the first row carries the header, and every other row hides it explicitly because a
		// recycled view may still show it.
		if (position == 0 && showTotal) {
			holder.totalLayout.setVisibility(View.VISIBLE);
			holder.totalNum.setText(String.format(context.getResources().getString(R.string.fl_list_top_total), items
					.size()));
			// Called after bindItem, so the progress passed is what the listener just set for this
			// row, or whatever the recycled bar held if the row's count is not 2.
			listener.updateTime(holder.totalTime, position, holder.progressBar.getProgress());
		} else {
			holder.totalLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Logs the scanned entry against the current connection, colours the name and signal icon,
	 * delegates the state views to bindStatus, and shows the SSID with surrounding whitespace
	 * trimmed.
	 */
	private void bindItem(ViewHolder holder, WifiItemModel item) {
		ScanResult result = item.getScanResult();
		Logger.info(tag, "data bssid = " + result.BSSID + " current bssid = "
				+ (wifiHelper == null ? "NULL" : wifiHelper.getConnectedBssid()) + "data ssid = " + result.SSID
				+ " current bssid = "
				+ (wifiHelper == null ? "NULL" : wifiHelper.updateConnectionInfo().getSSID()));

		String ssid = result.SSID;

		// A count of 2 gets the highlighted icon and purple name; every other count gets the plain
		// icon and dark name.
		if (item.getConnectCount() == 2) {
			WifiIconUtil.setWifiIconByLevel(holder.levelIcon, item.getSignalLevel(), true);
			holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.purple_7c4d));
		} else {
			WifiIconUtil.setWifiIconByLevel(holder.levelIcon, item.getSignalLevel(), false);
			holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black_455a));
		}

		bindStatus(item, holder);

		holder.nameText.setText(ssid.trim());
	}

	private void bindStatus(WifiItemModel item, ViewHolder holder) {
		// Each handled case sets the visibility of all four state views, so a recycled row keeps
		// none of its previous state; counts outside 0 to 3 change nothing.
		switch (item.getConnectCount()) {
		case 0:
			holder.stateIcon.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText(context.getString(R.string.fl_list_state_wait));
			holder.stateIcon.setImageResource(R.mipmap.ic_hourglass);

			holder.progressBar.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);
			break;
		case 1:
			holder.stateIcon.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText(context.getString(R.string.fl_list_state_notfree));
			holder.stateIcon.setImageResource(R.mipmap.ic_error);

			holder.progressBar.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);
			break;
		case 2:
			holder.stateIcon.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.GONE);

			holder.progressBar.setVisibility(View.VISIBLE);

			// The listener fills the bar and the time text before the time text is made visible.
			listener.updateProgress(holder.progressBar, holder.timeText);
			holder.timeText.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.stateIcon.setVisibility(View.VISIBLE);
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText(context.getString(R.string.fl_list_state_out));
			holder.stateIcon.setImageResource(R.mipmap.ic_nolocation);

			holder.progressBar.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Caches the row's child views in the view tag so rebinding skips the lookups.
	 */
	class ViewHolder {

		RelativeLayout mainLayout;
		RelativeLayout totalLayout;
		TextView totalNum;
		TextView totalTime;
		ImageView levelIcon;
		TextView nameText;
		TextView stateText;
		ImageView stateIcon;
		ImageView divider;
		ProgressBar progressBar;
		TextView timeText;

	}

	/**
	 * Supplies live values the adapter does not hold itself: the progress and time of an
	 * in-progress row, and the total time shown in the header.
	 */
	public interface FeelLuckListener {
		void updateProgress(ProgressBar progressBar, TextView timeText);

		void updateTime(TextView totalTime, int position, int progress);

	}

	/**
	 * Refreshes the helper's configured networks before the rows are redrawn, then replaces the
	 * rows and the totals flag together.
	 */
	public void setItems(List<WifiItemModel> items, boolean showTotal) {
		wifiHelper.refreshConfiguredNetworks();
		this.items.clear();
		this.items.addAll(items);
		this.showTotal = showTotal;
		this.notifyDataSetChanged();
	}

	/**
	 * Repaints one visible row for the item at position without a full notifyDataSetChanged.
	 * itemView must be a row made by getView so its tag holds a ViewHolder, and position must be
	 * inside the list.
	 */
	public void refreshItem(View itemView, int position) {
		if (itemView == null) {
			return;
		}
		ViewHolder holder = (ViewHolder) itemView.getTag();
		holder.progressBar = (ProgressBar) itemView.findViewById(R.id.pbFlProgress);
		holder.timeText = (TextView) itemView.findViewById(R.id.tvFlTime);
		holder.stateText = (TextView) itemView.findViewById(R.id.tvFlState);
		holder.stateIcon = (ImageView) itemView.findViewById(R.id.ivFlMark);
		holder.levelIcon = (ImageView) itemView.findViewById(R.id.ivFlLevel);
		holder.nameText = (TextView) itemView.findViewById(R.id.tvFlName);
		holder.totalTime = (TextView) itemView.findViewById(R.id.tvFlTotalTime);

		WifiItemModel info = items.get(position);
		if (info.getConnectCount() == 2) {
			WifiIconUtil.setWifiIconByLevel(holder.levelIcon, info.getSignalLevel(), true);
			holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.purple_7c4d));
		} else {
			WifiIconUtil.setWifiIconByLevel(holder.levelIcon, info.getSignalLevel(), false);
			holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black_455a));
		}
		// Runs before bindStatus, so the progress passed is the bar's value before the listener
		// updates it.
		if (showTotal) {
			listener.updateTime(holder.totalTime, position, holder.progressBar.getProgress());
		}
		bindStatus(info, holder);

	}

	/**
	 * Sets a row's bar and time text directly from the caller's values, without reading items or
	 * the listener; a null view is ignored.
	 */
	public void updateTime(View itemView, int progress, String time) {

		if (itemView == null) {
			return;
		}
		ViewHolder holder = (ViewHolder) itemView.getTag();
		holder.progressBar = (ProgressBar) itemView.findViewById(R.id.pbFlProgress);
		holder.timeText = (TextView) itemView.findViewById(R.id.tvFlTime);
		holder.progressBar.setProgress(progress);
		holder.timeText.setText(time);
	}

}
