/*
 * Shows nearby Wi-Fi networks, marking the one the device is connected to and labelling the others
 * by a status code taken from each model's network id. updateData replaces both the rows and an
 * SSID-keyed map of scan results, which matchesBssid consults when the connected BSSID differs
 * from a row's own. For the connected row, getView reads the saved verification record to choose
 * between the connected and no-internet texts, storing the answer in a field that bindStateText
 * then reads. Each status code drives two switches: one for the state text and its leading tag
 * icon, one for the free badge, rate view and passed mark.
 */
package com.lanrolin.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.PublicVerifyStateModel;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.WifiIconUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.views.RateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The adapter's own lists: updateData copies into both, so the caller's collections can change
	 * afterwards without affecting the rows.
	 */
	private List<WifiInfoModel> wifiInfos = new ArrayList<WifiInfoModel>();

	/**
	 * Looked up with the SSID trimmed and stripped of double quotes, so keys need that form to
	 * match.
	 */
	private Map<String, List<ScanResult>> scanResultsBySsid = new HashMap<String, List<ScanResult>>();

	private WifiManagerHelper wifiHelper;

	/**
	 * Result of the last internet-access check for the connected row. bindStateText reads it only
	 * for status 0, and getView sets it just before each such bind.
	 */
	private boolean connected = false;

	public WifiInfoModel getWifiInfo(int position) {
		return wifiInfos.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getWifiInfo(position);
	}

	public WifiListAdapter(Context context) {
		this.context = context;
		wifiHelper = WifiManagerHelper.getInstance(context);
	}

	/**
	 * Refreshes the helper's configured networks before replacing both collections, then redraws.
	 */
	public void updateData(List<WifiInfoModel> infos, Map<String, List<ScanResult>> scanResults) {
		wifiHelper.refreshConfiguredNetworks();
		wifiInfos.clear();
		wifiInfos.addAll(infos);

		scanResultsBySsid.clear();
		scanResultsBySsid.putAll(scanResults);

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wifiInfos.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_auto_wifi, null);
			holder.rateView = (RateView) convertView
					.findViewById(R.id.rvWifiListItem);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.ivWlLevel);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvWlName);
			holder.stateText = (TextView) convertView.findViewById(R.id.tvWlState);
			holder.markText = (TextView) convertView.findViewById(R.id.tvWlMark);
			holder.markIcon = (ImageView) convertView.findViewById(R.id.ivWlMark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WifiInfoModel info = wifiInfos.get(position);

		ScanResult result = info.getScanResult();
		Logger.info("WifiListAdapter", "data bssid = " + result.BSSID + " current bssid = "
				+ (wifiHelper == null ? "NULL" : wifiHelper.getConnectedBssid()) + "data ssid = "
				+ result.SSID + " current bssid = "
				+ (wifiHelper == null ? "NULL" : wifiHelper.updateConnectionInfo().getSSID()));

		String bssid = result.BSSID;
		String ssid = result.SSID;

		// A row counts as connected only when Wi-Fi is connected, the current SSID is non-empty
		// and matches this row by CommUtil.isSameSsid, and the BSSID also matches by matchesBssid.
		boolean connectedStatus = false;
		if (wifiHelper != null && wifiHelper.isWifiConnected()
				&& !TextUtils.isEmpty(wifiHelper.updateConnectionInfo().getSSID())
				&& CommUtil.isSameSsid(ssid, wifiHelper.updateConnectionInfo().getSSID())) {
			connectedStatus = matchesBssid(bssid, ssid);
		} else {
			connectedStatus = false;
		}

		if (connectedStatus) {
			WifiIconUtil.setWifiIcon(holder.levelIcon, info, connectedStatus);
			// A connected row always uses status 0, whatever network id the model carries. It reads
			// as connected once the last check of this network found internet access.
			PublicVerifyStateModel verified = AppPreferences.getPublicVerifyInfo(context);
			// The SSID must match exactly, while the stored BSSID is compared with the connected
			// one ignoring case.
			connected = verified != null && verified.getState() == 1 && ssid.equals(verified.getSsid())
					&& verified.getBssid().equalsIgnoreCase(wifiHelper.getConnectedBssid());
			bindStatus(0, holder);

			bindSsid(holder, ssid, true);
		} else {
			WifiIconUtil.setWifiIcon(holder.levelIcon, info, false);
			// Rows that are not connected use the model's network id as the status code. Values 0
			// to 7 select the texts below; any other value leaves the state and tag views as the
			// recycled row had them.
			bindStatus(info.getNetworkId(), holder);

			bindSsid(holder, ssid, false);
		}
		return convertView;
	}

	/**
	 * Both switches use the same status codes but group them differently, so changing what a code
	 * shows means editing both.
	 */
	private void bindStatus(int status, ViewHolder holder) {
		bindStateText(status, holder);
		bindTagView(status, holder);
	}

	/**
	 * Codes 1, 2 and 5 share the available text, with 5 adding the bus tag icon; 3 asks for a
	 * password; 4 and 6 show web verification; 7 shows auto verification with its tag icon. The
	 * cases without a tag clear the leading icon, so a recycled row does not keep one.
	 */
	private void bindStateText(int status, ViewHolder holder) {
		switch (status) {
		case 0: // 已连接
			holder.stateText.setVisibility(View.VISIBLE);
			if (connected) {
				holder.stateText.setText(context.getString(R.string.wl_connected));
			} else {
				holder.stateText.setText(context.getString(R.string.wl_no_internet_access));
			}
			holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case 1:
		case 2:
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText(context.getString(R.string.wl_Available));
			holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case 3:
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText(context.getString(R.string.wl_need_pwd));
			holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case 4:
		case 6:
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText(context.getString(R.string.wl_web_verification));
			holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case 5:
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText(context.getString(R.string.wl_Available));
			holder.stateText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_bustag, 0, 0, 0);
			break;
		case 7:
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText(context.getString(R.string.wl_auto_verification));
			holder.stateText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_autotag, 0, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Status 0 shows only the passed mark, 3 hides all three views, and every other handled code
	 * shows the free badge together with the rate view.
	 */
	private void bindTagView(int status, ViewHolder holder) {
		switch (status) {
		case 0: // 已连接
			holder.markText.setVisibility(View.GONE);
			holder.markIcon.setVisibility(View.VISIBLE);
			holder.rateView.setVisibility(View.GONE);
			holder.markIcon.setBackgroundResource(R.mipmap.ic_passed);
			break;
		case 1:
		case 2:
		case 5:
			holder.markText.setVisibility(View.VISIBLE);
			holder.markIcon.setVisibility(View.GONE);
			holder.rateView.setVisibility(View.VISIBLE);
			holder.markText.setText(context.getString(R.string.wl_free));
			holder.markText.setBackgroundResource(R.drawable.bg_free);
			break;
		case 3:
			holder.markText.setVisibility(View.GONE);
			holder.markIcon.setVisibility(View.GONE);
			holder.rateView.setVisibility(View.GONE);
			break;
		case 4:
		case 6:
			holder.markText.setVisibility(View.VISIBLE);
			holder.markIcon.setVisibility(View.GONE);
			holder.rateView.setVisibility(View.VISIBLE);
			holder.markText.setText(context.getString(R.string.wl_free));
			holder.markText.setBackgroundResource(R.drawable.bg_free);
			break;
		case 7:
			holder.markText.setVisibility(View.VISIBLE);
			holder.markIcon.setVisibility(View.GONE);
			holder.rateView.setVisibility(View.VISIBLE);
			holder.markText.setText(context.getString(R.string.wl_free));
			holder.markText.setBackgroundResource(R.drawable.bg_free);
			break;
		default:
			break;
		}
	}

	/**
	 * The connected row's name is purple and the others are dark; the displayed SSID is trimmed.
	 */
	private void bindSsid(ViewHolder holder, String ssid, boolean connecting) {
		holder.nameText.setText(ssid.trim());
		holder.nameText.setTextColor(ContextCompat.getColor(context, connecting ? R.color.purple_7c4d : R.color.black_455a));
	}

	class ViewHolder {
		RateView rateView;
		ImageView levelIcon;
		TextView nameText;
		TextView stateText;
		TextView markText;
		ImageView markIcon;
	}

	/**
	 * Returns true at once if the row's BSSID equals the connected one. Otherwise, when scan
	 * results exist, it checks every result stored under the row's SSID with whitespace and quotes
	 * removed. A quoted "Cafe" thus finds the key Cafe and matches if any of that SSID's access
	 * points has the row's BSSID.
	 */
	public boolean matchesBssid(String currentBssid, String currentSsid) {
		boolean result = currentBssid.equals(wifiHelper.getConnectedBssid());
		if (!result && scanResultsBySsid.size() > 0) {
			List<ScanResult> list = scanResultsBySsid.get(currentSsid.trim().replace("\"", "").trim());
			if (list != null) {
				for (ScanResult sr : list) {
					// The result is only ever flipped to true, so one matching entry is enough and
					// later non-matching entries do not undo it.
					result = currentBssid.equals(sr.BSSID) ? true : result;
				}
			}
		}
		return result;
	}
}
