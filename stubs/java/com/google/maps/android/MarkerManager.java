/*
 * Stand-in for android-maps-utils' MarkerManager (its published build needs the Play services maps
 * classes): groups of markers on one map, each group cleared on its own.
 */
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class MarkerManager {
    private final GoogleMap map;

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    public class Collection {
        private final Set<Marker> markers = new LinkedHashSet<>();

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public boolean remove(Marker marker) {
            marker.remove();
            return markers.remove(marker);
        }

        public void clear() {
            for (Marker marker : new ArrayList<>(markers)) {
                remove(marker);
            }
        }

        public java.util.Collection<Marker> getMarkers() {
            return java.util.Collections.unmodifiableCollection(markers);
        }
    }
}
