/*
 * Shows one row per FlowRecord: its name reformatted as month/day, its upload byte count as a size
 * and unit, and a divider line under every row except the last. The list passed to the constructor
 * is kept as is, not copied.
 */
package com.lanrolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.db.FlowRecord;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;

import java.util.List;

public class FlowAdapter extends BaseAdapter {

	private List<FlowRecord> flows;
	private Context context;

	public FlowAdapter(Context context, List<FlowRecord> flows) {
		this.flows = flows;
		this.context = context;
	}

	@Override
	public int getCount() {
		return flows.size();
	}

	@Override
	public Object getItem(int position) {
		return flows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_flow, null, false);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
			holder.flowCountText = (TextView) convertView.findViewById(R.id.tvFlowCount);
			holder.lineIcon = (ImageView) convertView.findViewById(R.id.ivLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The record's name holds the date text that formatDate shortens.
		String date = flows.get(position).getName();
		holder.timeText.setText(formatDate(date));

		// formatFileSize returns the number at index 0 and its unit at index 1, which are joined
		// with a space.
		String[] flowSize = CommUtil.formatFileSize(flows.get(position).getUpload());
		String flow = flowSize[0];
		String unit = flowSize[1];
		holder.flowCountText.setText(flow + " " + unit);

		setDividerVisible(position, holder.lineIcon);

		return convertView;
	}

	/**
	 * The last row hides its line so no divider trails the list; the visibility is set either way,
	 * so recycled views are reset.
	 */
	private void setDividerVisible(int position, ImageView imageView) {
		if (position == flows.size() - 1) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Splits on hyphens, drops one leading zero from the month, and joins month and day with a
	 * slash, so month 03 and day 09 give 3/09. If the text has fewer than three parts, the
	 * resulting exception is caught and the name is returned unchanged.
	 */
	private String formatDate(String date) {
		// date to "x/x"
		String res = date;
		try {
			Logger.debug("FlowAdapter", "date length = " + date.length());
			// year-month-day
			String[] da = date.split("-");
			String month = da[1];
			if (month.startsWith("0")) {
				month = month.substring(1);
			}
			StringBuffer dateStr = new StringBuffer();
			dateStr.append(month).append("/").append(da[2]);
			res = dateStr.toString();
		} catch (Exception e) {
		}
		return res;
	}

	class ViewHolder {
		TextView timeText;
		TextView flowCountText;
		ImageView lineIcon;
	}
}
