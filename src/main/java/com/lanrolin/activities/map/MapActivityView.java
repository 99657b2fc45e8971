/*
 * Declares the operations of the map screen: lifecycle hooks, cluster and marker taps, camera
 * moves, Wi-Fi scan and location input, routing, and navigation and snackbar state. Several
 * members come in get/set pairs that share one piece of state.
 */
package com.lanrolin.activities.map;

import android.net.wifi.ScanResult;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.lanrolin.model.MapMarkerItem;
import com.lanrolin.model.WifiMaps;
import com.lanrolin.otto.model.LocationEvent;
import com.lanrolin.otto.model.ScanResultsEvent;

import java.util.List;

public interface MapActivityView {

    public void onResume();

    /**
     * Paired with isNavigating, which reports the value last set here.
     */
    public void setNavigating(boolean navigating);

    /**
     * Returns a boolean so the caller knows whether the click was consumed.
     */
    public boolean onClusterClick(Cluster<MapMarkerItem> cluster);

    public boolean onMarkerClick(MapMarkerItem currentWifi);

    public void scheduleScan();

    public List<WifiMaps> getWifiMaps();

    public void onCameraChange(CameraPosition cameraPosition);

    /**
     * Takes the whole scan event, while onScanResults takes only the result list.
     */
    public void checkWifiAtDestination(ScanResultsEvent scanList);

    public void onScanResults(List<ScanResult> scanList);

    public void initialize();

    public void onPause();

    public void openLocationSettings();

    public void zoomToRoute();

    public boolean hasCompassSensor();

    public void loadWifiMapData();

    /**
     * Paired with getSnackbarType, which returns the type last set here.
     */
    public void setSnackbarType(int type);

    public void onLocationReceived(LocationEvent locationEvent);

    public int getSnackbarType();

    /**
     * Moves the camera and the own-location marker to the user's place in one call.
     */
    public void refreshMap(boolean animate, boolean forceUpdate);

    public void updateLocationState();

    public void checkNetworkAvailable();

    public void checkLocationReady();

    /**
     * The show flag says whether the requested route is also displayed, not only fetched.
     */
    public void requestRoute(LatLng currentLatLng, LatLng wifimapLatLng, boolean show);

    public void onDestroy();

    public boolean isNavigating();
}
