/*
 * Stand-in for Google Maps' Circle (Play services maps, not available here): a circle kept in the
 * map's circle list until remove().
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> owner;
    private LatLng center;
    private final double radius;

    public Circle(CircleOptions options, Collection<Circle> owner) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }
}
