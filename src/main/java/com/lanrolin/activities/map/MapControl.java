package com.lanrolin.activities.map;

import android.graphics.Point;
import android.net.wifi.ScanResult;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.lanrolin.model.MapMarkerItem;
import com.lanrolin.model.ShareAppInfo;
import com.lanrolin.model.WifiMaps;

import java.util.List;

/**
 * Map operations the map screen uses, covering markers, clusters, radar, camera and routes.
 */
public interface MapControl {
	public void updateClusterMarker(Cluster wifiCluster, boolean activated);

	public Marker markerFor(MapMarkerItem mapMarkerItem);

	public Marker markerForCluster(Cluster clusterItem);

	public void animateMarker(Marker marker);

	/**
	 * activated chooses the highlighted pin instead of the plain one.
	 */
	public void updateWifiMarker(MapMarkerItem marker, boolean activated);

	public void showGprsDialog();

	public void showAddressInfo(ShareAppInfo appInfo, boolean autoConnect);

	public Point getScreenCenter();

	public int getRadarState();

	public void setRadarState(int state);

	public void onScanResults(List<ScanResult> results);

	public void showGpsDialog();

	public void reloadWifiMap();

	public boolean isSelectionOnMap();

	public void setLocateIcon(boolean loading);

	public boolean isSelectedItem(MapMarkerItem mapMarker, Cluster clusterItem);

	/**
	 * Selects a pin or a cluster so isSelectedItem can later match them.
	 */
	public void selectItem(MapMarkerItem mapMarker, Cluster clusterItem);

	/**
	 * Returns whether the address panel was showing, so the back handlers know the press was used.
	 */
	public boolean hideAddressPanel(boolean animation);

	public void showWifiResult(boolean found);

	public GoogleMap getMap();

	public void drawRoute(String path);

	public void moveCamera(LatLng latLng, float zoom);

	/**
	 * Moves the own-location marker and circle; moveCamera also moves the camera there, reset
	 * draws both anew.
	 */
	public void updateLocationMarker(LatLng latLng, float angle, float zoom, boolean moveCamera, boolean reset);

	public void requestRoute(LatLng start, LatLng end, boolean startFromMe);

	/**
	 * Shows the snackbar of the given type; for the Wi-Fi count the second value is the range.
	 */
	public void showSnackbar(int type, long range);

	public void updateWifiMarkers(boolean update, List<WifiMaps> wifiMapsList, long sharedAvailableCount);

	public boolean hasSelection();
}
