/*
 * Stand-in for Google Maps' Polyline (Play services maps, not available here): a line kept in the
 * map's polyline list until remove().
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> owner;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
