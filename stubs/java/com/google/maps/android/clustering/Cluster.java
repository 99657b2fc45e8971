/*
 * Stand-in for android-maps-utils' Cluster (its published build needs the Play services maps
 * classes): a group of items drawn at one position.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
