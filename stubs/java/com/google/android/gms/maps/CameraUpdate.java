/*
 * Stand-in for Google Maps' CameraUpdate (Play services maps, not available here): a target and
 * zoom, or bounds to fit with a padding, turned into a camera position against the map's size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition resolve(int width, int height, float density) {
        if (bounds == null) {
            return CameraPosition.fromLatLngZoom(target, clampZoom(zoom));
        }
        double west = Projection.x(bounds.southwest.longitude);
        double east = Projection.x(bounds.northeast.longitude);
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        // The zoom at which the box fills the view less the padding on each side.
        double fitX = (width - 2.0 * padding) / (Projection.worldSize(0, density) * (east - west));
        double fitY = (height - 2.0 * padding) / (Projection.worldSize(0, density) * (south - north));
        double fit = Math.min(fitX, fitY);
        float fitZoom = fit > 0 ? (float) (Math.log(fit) / Math.log(2)) : GoogleMap.MIN_ZOOM;
        return CameraPosition.fromLatLngZoom(Projection.latLng((west + east) / 2, (north + south) / 2),
                clampZoom(fitZoom));
    }

    private static float clampZoom(float zoom) {
        return Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
    }
}
