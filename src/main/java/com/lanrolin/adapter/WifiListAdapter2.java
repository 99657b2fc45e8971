/*
 * Backs a Wi-Fi list view with one row per WifiInfoModel, plus an optional map row inserted just
 * after headerPosition that shifts every later item index by one. updateData replaces the models,
 * the scan results grouped by SSID, the map coordinates and the tip target, then asks the list to
 * redraw. getView picks the map or the item layout and reuses a recycled row only when its tag
 * holds the matching holder type. For item rows, bindWifiItem decides whether the row counts as
 * connected, bindItemDetails sets the icon, name colour, status label, mark, tip and menu, and
 * bindItemClicks routes taps to the OnWifiItemListener. Expansion state and the tip target are
 * adapter fields shared by all rows, so a tap on one row changes what later binds show.
 */
package com.lanrolin.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.WifiIconUtil;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.views.ViewMapItem;
import com.lanrolin.views.expandablelayout.ExpandableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiListAdapter2 extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<WifiInfoModel> wifiItems = new ArrayList<>();
    /**
     * Compared with each row's SSID in bindConnectionState to decide where the tip appears.
     * updateData fills it only while it is empty, and tapping the tip, or the row showing it,
     * empties it again.
     */
    String expandedBssid = "";
    boolean pendingRefresh = false;
    /**
     * Holds the adapter's own copy of the caller's scan results keyed by SSID; isConnectedBssid
     * looks rows up here.
     */
    private Map<String, List<ScanResult>> scanResultsBySsid = new HashMap<>();
    /**
     * Shared by every row, but only the connected row at position 0 reads it when bound;
     * toggleExpanded writes it so that row keeps its open or closed state after a redraw.
     */
    private boolean expandedByDefault = true;
    /**
     * A negative value means no map row, so getCount adds nothing and getWifiItem maps positions
     * straight to indices.
     */
    public int headerPosition = 0;
    /**
     * Kept as strings and passed unchanged to the map row on each bind; both stay "0" until
     * updateData supplies values.
     */
    private String mapLatitude = "0";
    private String mapLongitude = "0";

    private WifiManagerHelper wifiHelper;

    private OnWifiItemListener listener;

    /**
     * Chooses between the two labels for status code 0; changed through setConnectedInternet.
     */
    private boolean connectedInternet = false;

    public void setListener(OnWifiItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Example: five models with headerPosition 2 give six rows, while an empty list gives no
        // rows, even when headerPosition is set.
        return !wifiItems.isEmpty() && headerPosition >= 0
                ? wifiItems.size() + 1 : wifiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getWifiItem(position);
    }

    // The map row sits right after headerPosition; it has no model.
    public WifiInfoModel getWifiItem(int position) {
        if (position == headerPosition + 1 && headerPosition >= 0)
            return null;
        // Example with headerPosition 2: position 2 reads index 2, position 3 is the map row, and
        // position 4 reads index 3. With headerPosition -1, position and index are always equal.
        int index = (headerPosition >= 0 && position > headerPosition + 1)
                ? position - 1 : position;
        return wifiItems.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiInfoModel wifiInfoModel = getWifiItem(position);
        if (wifiInfoModel == null) {
            MapViewHolder holder;
            // A recycled view may come from the item layout, so it is reused only when its tag is
            // a MapViewHolder; otherwise the map layout is inflated and tagged.
            if (convertView != null && convertView.getTag() != null
                    && convertView.getTag() instanceof MapViewHolder) {
                holder = (MapViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_wifi_map, parent, false);
                holder = new MapViewHolder();
                holder.mapItem = (ViewMapItem) convertView.findViewById(R.id.vMap);
                convertView.setTag(holder);
            }
            bindMapHolder(holder);
            return convertView;
        }
        ItemViewHolder holder;
        // The same tag check for item rows means a recycled map row is never bound as an item.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ItemViewHolder) {
            holder = (ItemViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_wifi_list, parent, false);
            holder = new ItemViewHolder();
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.rlWLMain);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.rlWLMain);
            holder.expandable = (ExpandableLinearLayout) convertView.findViewById(R.id.ellMenu);
            holder.autoTipLayout = (LinearLayout) convertView.findViewById(R.id.llAutoTip);
            holder.autoTipText = (TextView) convertView.findViewById(R.id.tvAutoTip);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.ivWlLevel);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvWlName);
            holder.stateText = (TextView) convertView.findViewById(R.id.tvWlState);
            holder.disconnectText = (TextView) convertView.findViewById(R.id.tvWifiListItemMenuDisconnect);
            holder.forgetText = (TextView) convertView.findViewById(R.id.tvWifiListItemMenuForget);
            holder.shareText = (TextView) convertView.findViewById(R.id.tvWifiListItemMenuShare);
            holder.markText = (TextView) convertView.findViewById(R.id.tvWlMark);
            holder.markIcon = (ImageView) convertView.findViewById(R.id.ivWlMark);
            convertView.setTag(holder);
        }
        // Binding runs whether or not the view was reused, because a recycled holder still shows
        // the last model it displayed.
        bindWifiItem(position, holder, wifiInfoModel);
        return convertView;
    }


    private void bindMapHolder(MapViewHolder holder) {
        // The listener is reattached on each bind and reads the listener field at tap time, so a
        // listener set later still gets the click.
        holder.mapItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("WifiListAdapter", "vMap onClick");
                if (listener != null) {
                    listener.onMapClick();
                }
            }
        });
        holder.mapItem.setFreeInfo(mapLatitude, mapLongitude);
    }

    private void bindWifiItem(int position, final ItemViewHolder holder, final WifiInfoModel wifiInfoModel) {
        // The scan result must not be null: its BSSID and SSID are read at once, and the SSID is
        // trimmed further down.
        ScanResult data = wifiInfoModel.getScanResult();
        Logger.log("WifiListAdapter", new StringBuilder()
                .append("data bssid = ").append(data.BSSID)
                .append(" current bssid = ").append(wifiHelper == null ? "NULL" : wifiHelper.getConnectedBssid())
                .append("data ssid = ").append(data.SSID)
                .append(" current bssid = ").append(wifiHelper == null ? "NULL" : wifiHelper.updateConnectionInfo().getSSID())
                .toString());
        String bssid = data.BSSID;
        String ssid = data.SSID;
        boolean isConnected = false;
        // Only the row the list marks as the current connection (isSecure) is checked against the
        // connected BSSID; every other row shows as not connected and without the menu.
        if (wifiInfoModel.isSecure()) {
            isConnected = isConnectedBssid(bssid, ssid);
        }
        // isConnected drives both steps: the details get connected styling, and a tap opens or
        // closes the menu instead of being reported.
        bindItemDetails(position, holder, wifiInfoModel, bssid, ssid, isConnected);
        bindItemClicks(holder, isConnected, position, wifiInfoModel);
    }

    private void bindItemClicks(final ItemViewHolder holder, final boolean isExpandable, final int position, final WifiInfoModel wifiInfoModel) {
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a connected row a tap only opens or closes the menu; onItemClick is not sent.
                if (isExpandable) {
                    toggleExpanded(holder);
                } else {
                    // A tap on a row whose tip is showing also dismisses the tip for good. The
                    // target is cleared, the preference records it as shown, and an event is
                    // logged before the click is passed on.
                    if (holder.autoTipLayout.getVisibility() == View.VISIBLE) {
                        expandedBssid = "";
                        AppPreferences.markAutoTipShowed(context);
                        holder.autoTipLayout.setVisibility(View.GONE);
                        FlurryTracker.logEvent("auto_wifilist_click_autowifi");
                    }
                    if (listener != null) {
                        listener.onItemClick(wifiInfoModel, position);
                    }
                }
            }
        });
        // A tap on the tip itself dismisses it the same way, but it does not forward an item
        // click.
        holder.autoTipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryTracker.logEvent("auto_wifilist_click_popup");
                expandedBssid = "";
                AppPreferences.markAutoTipShowed(context);
                holder.autoTipLayout.setVisibility(View.GONE);
            }
        });
        holder.disconnectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDisconnect(wifiInfoModel);
            }
        });
        holder.forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onForget(wifiInfoModel);
            }
        });
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onShare(wifiInfoModel);
            }
        });
        holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongPress(wifiInfoModel);
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
    }

    /**
     * Takes effect the next time the connected first row is bound, for example after updateData or
     * notifyDataSetChanged.
     */
    public void setExpandedByDefault(boolean isExpanded) {
        expandedByDefault = isExpanded;
    }

    private void toggleExpanded(ItemViewHolder holder) {
        // The new state is read from the view, not from holder.expanded. It is saved to the shared
        // field before toggle, so a rebind during or after the animation keeps it.
        holder.expanded = !holder.expandable.isExpanded();
        expandedByDefault = holder.expanded;
        Logger.log("WifiListAdapter", "isExpanded = " + expandedByDefault + " holder.isExpanded = " + holder.expanded);
        holder.expandable.toggle();
    }

    private void bindItemDetails(int position, ItemViewHolder holder, WifiInfoModel wifiInfoModel,
                                 String bssid, String ssid, boolean isConnected) {
        bindConnectionState(holder, wifiInfoModel, ssid, bssid, isConnected);
        updateExpandState(position, holder, isConnected, wifiInfoModel);
    }

    private void updateExpandState(int position, ItemViewHolder holder, boolean isConnected, WifiInfoModel wifiInfoModel) {
        // The menu can appear only at position 0 and only when the row is connected; every other
        // row hides it.
        if (position != 0) {
            holder.expandable.setVisibility(View.GONE);
        } else if (isConnected) {
            holder.expandable.setVisibility(View.VISIBLE);
            Logger.log("WifiListAdapter", "initUIExpanded isExpanded = " + expandedByDefault);
            // The row takes the shared state rather than the holder's old value, since the holder
            // may have been recycled from another row.
            holder.expanded = expandedByDefault;
            holder.expandable.setExpanded(holder.expanded);
        } else {
            holder.expandable.setVisibility(View.GONE);
        }
    }

    private void bindConnectionState(ItemViewHolder holder, WifiInfoModel wifiInfoModel,
                                     String ssid, String bssid, boolean isConnected) {
        // The tip text is reset on every bind, and the string resource is parsed as HTML.
        holder.autoTipText.setText(Html.fromHtml(context.getString(R.string.wifi_list_auto_tip)));
        if (isConnected) {
            WifiIconUtil.setWifiIcon(holder.levelIcon, wifiInfoModel, true);
            // The connected row always uses status code 0, whatever the model's own code is: that
            // gives the connected or no-internet label and the passed icon.
            bindStatusViews(0, holder);
            bindSsid(holder, ssid, true);
            holder.autoTipLayout.setVisibility(View.GONE);
        } else {
            WifiIconUtil.setWifiIcon(holder.levelIcon, wifiInfoModel, false);
            // Other rows use the model's getNetworkId value as the status code for both the label
            // and the mark.
            bindStatusViews(wifiInfoModel.getNetworkId(), holder);
            bindSsid(holder, ssid, false);
            if (ssid.equals(expandedBssid)) {
                // isPopupShown makes the popup event fire at most once per adapter instance,
                // however often the row is rebound.
                if (!isPopupShown) {
                    isPopupShown = true;
                    FlurryTracker.logEvent("auto_wifilist_popup");
                }
                holder.autoTipLayout.setVisibility(View.VISIBLE);
            } else {
                holder.autoTipLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindSsid(ItemViewHolder holder, String ssid, boolean isConnected) {
        // The name is trimmed only for display; isConnectedBssid gets the untrimmed SSID and trims
        // it itself.
        holder.nameText.setText(ssid.trim());
        holder.nameText.setTextColor(ContextCompat.getColor(
                context, isConnected ? R.color.purple_7c4d : R.color.black_455a
        ));
    }


    public void setConnectedInternet(boolean connectedInternet) {
        Logger.log("WifiListAdapter", "setIsConnected isConnectedInternet = " + this.connectedInternet);
        this.connectedInternet = connectedInternet;
        // Redrawing rebinds every row, so the connected row's label reflects the new value.
        this.notifyDataSetChanged();
    }

    /**
     * Set the first time the tip is shown; no shown code resets it.
     */
    boolean isPopupShown;

    private void bindStatusViews(int networkId, ItemViewHolder holder) {
        bindSecurityLabel(networkId, holder);
        bindFreeMark(networkId, holder);
    }

    /**
     * Picks the label text and left icon by status code: 0 depends on connectedInternet, 1 and 2
     * share the shield icon, and 4 and 6 share one label. A code outside 0 to 7 matches no case,
     * so the label keeps whatever the recycled view last showed.
     */
    private void bindSecurityLabel(int networkId, ItemViewHolder holder) {
        switch (networkId) {
            case 0:
                holder.stateText.setVisibility(View.VISIBLE);
                if (connectedInternet) {
                    holder.stateText.setText(context.getString(R.string.wl_connected));
                } else {
                    holder.stateText.setText(context.getString(R.string.wl_no_internet_access));
                }
                // The icon is cleared explicitly in cases without one, because a recycled view may
                // still carry an icon from an earlier row.
                holder.stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 1:
            case 2:
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setText(context.getString(R.string.wl_Available_safe));
                holder.stateText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_shield_list, 0, 0, 0);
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
        }
    }

    private void bindFreeMark(int networkId, ItemViewHolder holder) {
        // Chooses between the text badge and the icon: code 0 shows only the passed icon, 3 hides
        // both, and 1, 2, 4, 5, 6 and 7 all show the same free badge.
        switch (networkId) {
            case 0:
                holder.markText.setVisibility(View.GONE);
                holder.markIcon.setVisibility(View.VISIBLE);
                holder.markIcon.setBackgroundResource(R.mipmap.ic_passed);
                break;
            case 1:
            case 2:
            case 5:
                holder.markText.setVisibility(View.VISIBLE);
                holder.markIcon.setVisibility(View.GONE);
                holder.markText.setText(context.getString(R.string.wl_free));
                holder.markText.setBackgroundResource(R.drawable.bg_free);

                break;
            case 3:
                holder.markText.setVisibility(View.GONE);
                holder.markIcon.setVisibility(View.GONE);
                break;
            case 4:
            case 6:
                holder.markText.setVisibility(View.VISIBLE);
                holder.markIcon.setVisibility(View.GONE);
                holder.markText.setText(context.getString(R.string.wl_free));
                holder.markText.setBackgroundResource(R.drawable.bg_free);
                break;
            case 7:
                holder.markText.setVisibility(View.VISIBLE);
                holder.markIcon.setVisibility(View.GONE);
                holder.markText.setText(context.getString(R.string.wl_free));
                holder.markText.setBackgroundResource(R.drawable.bg_free);
                break;
        }
    }

    private boolean isConnectedBssid(String bssid, String ssid) {
        // Tries a direct match against the connected BSSID first; the grouped scan results are
        // checked only when that fails and some were supplied.
        boolean isConnected = bssid.equals(wifiHelper.getConnectedBssid());
        if (!isConnected && scanResultsBySsid.size() > 0) {
            // The key drops surrounding spaces and every double quote, so an SSID of "\"Home\" "
            // looks up Home. Any entry in that list whose BSSID equals this row's BSSID makes the
            // result true.
            List<ScanResult> list = scanResultsBySsid.get(ssid.trim().replace("\"", "").trim());
            if (list != null) {
                for (ScanResult result : list) {
                    isConnected |= bssid.equals(result.BSSID);
                }
            }
        }
        return isConnected;
    }

    public void updateData(List<WifiInfoModel> wifiInfoModels, int headerPosition,
                           Map<String, List<ScanResult>> scanResultsBySsid,
                           String expandedBssid, String latitude, String longitude) {
        wifiHelper.refreshConfiguredNetworks();
        // The models and scan results are copied into the adapter's own collections, so later
        // changes to the caller's list or map object do not change the rows until the next
        // updateData.
        wifiItems.clear();
        wifiItems.addAll(wifiInfoModels);
        this.headerPosition = headerPosition;
        this.scanResultsBySsid.clear();
        this.scanResultsBySsid.putAll(scanResultsBySsid);
        this.mapLatitude = latitude;
        this.mapLongitude = longitude;
        // An existing tip target is kept; a new one is taken only after a tap has cleared the
        // previous one.
        if (TextUtils.isEmpty(this.expandedBssid)) {
            this.expandedBssid = expandedBssid;
        }
        notifyDataSetChanged();
    }

    public WifiListAdapter2(Context context) {
        this.context = context;
        // isConnectedBssid and updateData call wifiHelper directly, so they rely on it being set
        // here.
        wifiHelper = WifiManagerHelper.getInstance(context);
        inflater = LayoutInflater.from(context);
    }


    /**
     * Views of one item row, stored as the row's tag; expanded mirrors the menu state last applied
     * by binding or toggling.
     */
    class ItemViewHolder {
        RelativeLayout mainLayout;
        ExpandableLinearLayout expandable;
        LinearLayout autoTipLayout;
        TextView autoTipText;
        ImageView levelIcon;
        TextView nameText;
        TextView stateText;
        TextView disconnectText;
        TextView forgetText;
        TextView shareText;
        TextView markText;
        ImageView markIcon;
        boolean expanded = true;
    }

    class MapViewHolder {
        ViewMapItem mapItem;
    }

    /**
     * Receives row actions. Every call site checks for a null listener, so events are dropped
     * while none is set.
     */
    public interface OnWifiItemListener {
        /**
         * position is the adapter position, which counts the map row when the map row comes before
         * this item.
         */
        void onItemClick(WifiInfoModel wifiInfoModel, int position);

        void onItemLongPress(WifiInfoModel wifiInfoModel);

        void onDisconnect(WifiInfoModel wifiInfoModel);

        void onForget(WifiInfoModel wifiInfoModel);

        void onShare(WifiInfoModel wifiInfoModel);

        void onMapClick();
    }
}
