/*
 * Puts a Wi-Fi hotspot on the clustered map. Its position is fixed at construction, while its SSID
 * and icon stay public and can change.
 */
package com.lanrolin.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A Wi-Fi pin on the map: position, pin icon resource and SSID.
 */
public class MapMarkerItem implements ClusterItem {

    private final LatLng position;
    public String ssid;
    public int iconRes;

    public MapMarkerItem(double latitude, double longitude, int iconRes, String ssid) {
        // Built once from the two doubles, so getPosition returns the same LatLng every time the
        // clustering asks.
        this.position = new LatLng(latitude, longitude);
        this.iconRes = iconRes;
        this.ssid = ssid;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
