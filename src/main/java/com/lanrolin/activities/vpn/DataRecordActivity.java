/*
 * Shows per-day traffic records from the Wi-Fi database in a list, with the total traffic
 * formatted as a size and unit. The subclass binds the views, after which initViews loads the data
 * once. The adapter reuses row views through a holder stored in each row's tag. Resuming starts a
 * timed analytics event and queues an event code; pausing ends the timed event.
 */
package com.lanrolin.activities.vpn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.model.app.NamePair;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class DataRecordActivity extends BaseActivity {

	TextView titleView;

	ImageView backButton;

	ListView recordList;

	TextView totalView;

	private WifiDatabaseHelper dataManager;
	private RecordAdapter adapter;

	// Called once the views have been bound.
	void initViews() {
		dataManager = WifiDatabaseHelper.getInstance(this);
		titleView.setText(R.string.label_data_record);
		setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new RecordAdapter(this);
		recordList.setAdapter(adapter);
		// Records are loaded once here; resuming the activity does not reload them.
		adapter.setRecords(dataManager.getTrafficDailyReports());
		// formatFileSize yields the number at index 0 and the unit at index 1, joined with a space
		// for the total label.
		String[] arr = CommUtil
				.formatFileSize(dataManager.getTotalTraffic());
		totalView.setText(getString(R.string.data_record_total, arr[0] + " " + arr[1]));
	}

	private class RecordAdapter extends BaseAdapter {

		private List<NamePair> records = new ArrayList<NamePair>();
		private Context context;

		@Override
		public Object getItem(int position) {
			return getRecord(position);
		}

		public RecordAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Keeps the caller's list by reference, so later changes to that list appear only after
		 * another notifyDataSetChanged.
		 */
		public void setRecords(List<NamePair> files) {
			this.records = files;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return records.size();
		}

		public NamePair getRecord(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is given; its text views are cached in
			// a holder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_data_record,
						null);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.tvDate);
				holder.dataView = (TextView) convertView
						.findViewById(R.id.tvSaveData);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			NamePair f = getRecord(position);
			// The pair's name fills the date view and its label fills the saved-data view.
			holder.dateView.setText(f.getName());
			holder.dataView.setText(f.getLabel());

			return convertView;
		}

		class ViewHolder {
			TextView dateView;
			TextView dataView;
		}

	}

	@Override
	protected void onResume() {
		FlurryTracker.logTimedEvent("dsmain_datarecord_page");
		LogUploader.events.add("C7");
		super.onResume();
	}

	@Override
	protected void onPause() {
		FlurryTracker.endTimedEvent("dsmain_datarecord_page");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
