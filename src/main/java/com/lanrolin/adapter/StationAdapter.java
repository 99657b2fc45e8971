/*
 * Binds RailWayStations rows and shows the type label only on the first row of each run of equal
 * types, as isGroupStart decides; rows are recycled through ViewHolder.
 */
package com.lanrolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.RailWayStations;

import java.util.List;

/**
 * Rows of railway stations in R.array.railways order; a row whose type differs from the row
 * above it starts a group and shows the type as its header.
 */
public class StationAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Kept as given; its order alone decides where groups start.
     */
    private final List<RailWayStations> stations;

    public StationAdapter(Context context, List<RailWayStations> stations) {
        this.inflater = LayoutInflater.from(context);
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isGroupStart(int position) {
        // For types A, A, B, A, rows 0, 2 and 3 start groups, because equal types separated by
        // another type are separate groups.
        return position == 0 || !stations.get(position).getType().equals(stations.get(position - 1).getType());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_station, parent, false);
            holder = new ViewHolder();
            holder.typeText = (TextView) convertView.findViewById(R.id.tvStationType);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvStationName);
            holder.infoText = (TextView) convertView.findViewById(R.id.tvStationInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RailWayStations station = stations.get(position);
        // Set on every bind, because a recycled row may still carry the visibility of the row it
        // showed before.
        holder.typeText.setVisibility(isGroupStart(position) ? View.VISIBLE : View.GONE);
        holder.typeText.setText(station.getType());
        holder.nameText.setText(station.getStationName());
        holder.infoText.setText(station.getStationInfo());
        return convertView;
    }

    static class ViewHolder {
        TextView typeText;
        TextView nameText;
        TextView infoText;
    }
}
