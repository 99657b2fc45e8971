/*
 * Stand-in for Google Maps' GoogleMap (the Play services maps renderer, which runs only with the Play
 * services app). It draws no tiles. It keeps the camera, markers, circles and polylines it is given,
 * projects with Web Mercator over its view, and calls the app's listeners on the main looper as the
 * real map does: onMapLoaded once per callback; move-started, then camera-change and camera-idle
 * when each camera move ends. Taps and drags on its view reach the marker, map-click and camera
 * listeners.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final int DEFAULT_ANIMATION_MS = 300;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** The stand-in draws no info windows, so none is clicked. */
    public interface OnInfoWindowClickListener {
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DisplayMetrics metrics;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    /** The map's view, set by SupportMapFragment; its size is the projection's size once laid out. */
    View view;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = 1;
    private int moveCount;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(Context context) {
        this.metrics = context.getResources().getDisplayMetrics();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), metrics.density);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    /** The camera reaches the target after durationMs; a later move cancels this one. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        final CameraPosition target = update.resolve(width(), height(), metrics.density);
        final int move = startMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        // The camera stays put until the delay ends and then jumps to the target, with no
        // intermediate positions as a real animation gives.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (move != moveCount) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                endMove(target);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }, Math.max(0, durationMs));
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Called once, after the map has loaded (posted on the main looper). */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    /** A tap on the map view: the topmost marker within 24 dp gets the click, else the map. */
    void onTap(int x, int y) {
        Projection projection = getProjection();
        float radius = 24 * metrics.density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            // A square around the marker's point is hit-tested, not the marker icon's bounds.
            if (Math.abs(point.x - x) <= radius && Math.abs(point.y - y) <= radius) {
                // Unlike the real map, an unhandled click opens no info window.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // Unhandled clicks centre the camera on the marker, as the real map does.
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    /** A drag on the map view: starts a gesture move, follows the finger, ends with change and idle. */
    void onDrag(int dx, int dy, boolean first, boolean last) {
        if (first) {
            startMove(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        Point center = new Point(width() / 2 - dx, height() / 2 - dy);
        camera = CameraPosition.fromLatLngZoom(getProjection().fromScreenLocation(center), camera.zoom);
        if (last) {
            endMove(camera);
        }
    }

    private int startMove(final int reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveStartedListener != null) {
                    cameraMoveStartedListener.onCameraMoveStarted(reason);
                }
            }
        });
        return ++moveCount;
    }

    private void endMove(CameraPosition position) {
        camera = position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    private int width() {
        // Before layout the display's full size is used, so a bounds update still resolves where
        // the real map would throw IllegalStateException.
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    }
}
