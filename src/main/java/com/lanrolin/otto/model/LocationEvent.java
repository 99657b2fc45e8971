package com.lanrolin.otto.model;

import android.location.Location;

/**
 * A new location fix.
 */
public class LocationEvent {

    private final Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
