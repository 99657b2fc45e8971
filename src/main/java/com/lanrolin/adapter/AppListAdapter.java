/*
 * Binds AppItem rows to a list with sticky headers. getView recycles rows through ItemViewHolder
 * and getHeaderId assigns each row to a group. A switch change goes through onSwitched, which
 * either restores the switch while toggling is disabled or stores the new status and updates
 * manageCount. The holder's item is set again on every bind, so a recycled switch always acts on
 * the row it now shows. manageCount is set by the caller, kept up to date by onSwitched and shown
 * only in the managed header.
 */
package com.lanrolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.lanrolin.R;
import com.lanrolin.model.app.AppItem;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows of the data saver's app list, under three sticky headers: new apps (hidden), apps not
 * managed and managed apps, as grouped when the list was loaded (autoConnect). Switching a row
 * stores its status in the app table: 0 managed, 1 not managed.
 */
public class AppListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    public interface ManageListener {
        void onManage();

        void onUnmanage();

        /** A switch was tapped while switching is disabled (data saver off); the row is unchanged. */
        void onItemSwitched(ItemViewHolder holder, AppItem item);
    }

    public static class ItemViewHolder {
        public SwitchButton switchView;
        ImageView iconView;
        TextView nameView;
        TextView savedView;
        TextView monthView;
        TextView suggestView;
        AppItem item;
    }

    private Context context;
    /**
     * Starts empty so getCount works before setItems; setItems keeps the caller's list object as
     * it is.
     */
    private List<AppItem> items = new ArrayList<>();
    private ManageListener listener;
    private boolean suggestEnabled;
    private boolean toggleEnabled;
    /**
     * Shown in the managed header, so it must be set before the list draws.
     */
    private int manageCount;

    public AppListAdapter(Context context) {
        this.context = context;
    }

    /** Marks the social apps not yet managed as suggested. */
    public void setSuggestEnabled(boolean suggestEnabled) {
        this.suggestEnabled = suggestEnabled;
        notifyDataSetChanged();
    }

    public void setListener(ManageListener listener) {
        this.listener = listener;
    }

    public void setToggleEnabled(boolean toggleEnabled) {
        // Sets no redraw; it takes effect on the next tap.
        this.toggleEnabled = toggleEnabled;
    }

    public void setManageCount(int manageCount) {
        // Sets no redraw; the header shows the new count on the next notifyDataSetChanged.
        this.manageCount = manageCount;
    }

    public void setItems(List<AppItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
            holder = new ItemViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.savedView = (TextView) convertView.findViewById(R.id.tvAppSaved);
            holder.monthView = (TextView) convertView.findViewById(R.id.tvAppMonth);
            holder.suggestView = (TextView) convertView.findViewById(R.id.tvAppSuggest);
            holder.switchView = (SwitchButton) convertView.findViewById(R.id.sbAppManage);
            // Installed once per inflated row; it reads holder.item at tap time, not the item the
            // row was created for.
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    onSwitched(holder, checked);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        AppItem item = items.get(position);
        // Set again on every bind, because convertView may have shown another row.
        holder.item = item;
        holder.iconView.setImageDrawable(item.getIcon());
        holder.nameView.setText(item.getName());
        // formatFileSize gives a number and a unit, joined here with a space.
        String[] saved = CommUtil.formatFileSize(item.getFirstSeen());
        holder.savedView.setText(context.getString(R.string.home_saved_unit, saved[0] + " " + saved[1]));
        String[] month = CommUtil.formatFileSize(item.getLastSeen());
        holder.monthView.setText(context.getString(R.string.app_list_month, month[0] + " " + month[1]));
        // The suggestion shows only when suggestions are on, the item is secured and the item is
        // not yet managed.
        holder.suggestView.setVisibility(suggestEnabled && item.isSecured() && !item.isConnected()
                ? View.VISIBLE : View.GONE);
        // Sets the switch without firing its listener, so binding a row never writes to the
        // database.
        holder.switchView.setCheckedImmediatelyNoEvent(item.isConnected());
        return convertView;
    }

    private void onSwitched(ItemViewHolder holder, boolean checked) {
        AppItem item = holder.item;
        if (!toggleEnabled) {
            // The switch goes back to the item's state and nothing is stored, so the row is
            // unchanged.
            holder.switchView.setCheckedImmediatelyNoEvent(item.isConnected());
            if (listener != null) {
                listener.onItemSwitched(holder, item);
            }
            return;
        }
        Logger.d("AppListAdapter", "switched " + item.getLabel() + " managed = " + checked);
        item.setConnected(checked);
        // Status 0 when switched on, 1 when switched off.
        WifiDatabaseHelper.getInstance(context).insertOrReplaceApp(item.getLabel(), checked ? 0 : 1);
        // With 3 managed, switching one off leaves 2, shown in the header after the redraw below.
        manageCount += checked ? 1 : -1;
        // The row keeps its group, because getHeaderId reads isAutoConnect and not isConnected.
        notifyDataSetChanged();
        if (listener != null) {
            if (checked) {
                listener.onManage();
            } else {
                listener.onUnmanage();
            }
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list_header, parent, false);
        }
        TextView headerView = (TextView) convertView.findViewById(R.id.tvAppHeader);
        // 0 new, 1 not managed, 2 managed, as set by getHeaderId.
        long group = getHeaderId(position);
        if (group == 0) {
            headerView.setText(R.string.app_list_header_new);
        } else if (group == 1) {
            headerView.setText(R.string.app_list_header_other);
        } else {
            headerView.setText(context.getString(R.string.app_list_header_managed, manageCount));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        AppItem item = items.get(position);
        // Hidden wins, so a hidden item is group 0 even when isAutoConnect is set; headers follow
        // runs of equal ids, so items must arrive ordered by group.
        return item.isHidden() ? 0 : item.isAutoConnect() ? 2 : 1;
    }
}
