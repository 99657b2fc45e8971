/*
 * Stand-in for Google Maps' Projection (Play services maps, not available here): Web Mercator over
 * the map view, with the camera target at the view's centre and 256 dp per world width at zoom 0.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double centerX;
    private final double centerY;
    private final double scale;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.scale = worldSize(camera.zoom, density);
        this.centerX = x(camera.target.longitude);
        this.centerY = y(camera.target.latitude);
        this.width = width;
        this.height = height;
    }

    /** World width in pixels at a zoom level. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Mercator x of a longitude, 0..1 across the world. */
    static double x(double longitude) {
        return longitude / 360.0 + 0.5;
    }

    /** Mercator y of a latitude, 0 at the top (north) and 1 at the bottom. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, (x - 0.5) * 360.0);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((x(location.longitude) - centerX) * scale + width / 2.0),
                (int) Math.round((y(location.latitude) - centerY) * scale + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng(centerX + (point.x - width / 2.0) / scale, centerY + (point.y - height / 2.0) / scale);
    }
}
