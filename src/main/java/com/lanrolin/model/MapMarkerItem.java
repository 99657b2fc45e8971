package com.lanrolin.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A Wi-Fi pin on the map: position, pin icon resource and SSID.
 */
public class MapMarkerItem implements ClusterItem {

    private final LatLng position;
    public String title;
    public int type;

    public MapMarkerItem(double latitude, double longitude, int type, String title) {
        this.position = new LatLng(latitude, longitude);
        this.type = type;
        this.title = title;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
