package com.lanrolin.activities.map;

import android.graphics.Point;
import android.net.wifi.ScanResult;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.d;
import com.google.maps.android.a.a_2;
import com.lanrolin.model.MapMarkerItem;
import com.lanrolin.model.ShareAppInfo;
import com.lanrolin.model.WifiMaps;

import java.util.List;

/**
 * Map operations the map screen uses, covering markers, clusters, radar, camera and routes.
 */
public interface MapControl {
	public void showClusterItem(a_2 clusterItem, boolean report);

	public d addMarker(MapMarkerItem mapMarkerItem);

	public d getMarker(a_2 clusterItem);

	public void removeMarker(d marker);

	/**
	 * hide chooses whether the marker is hidden instead of shown.
	 */
	public void showMarker(MapMarkerItem marker, boolean hide);

	public void clearMap();

	public void showShareApp(ShareAppInfo appInfo, boolean dragging);

	public Point getScreenCenter();

	public int getZoomLevel();

	public void setZoomLevel(int zoomLevel);

	public void showScanResults(List<ScanResult> results);

	public void showRadar();

	public void stopRadar();

	public boolean isRadarRunning();

	public void setRadarVisible(boolean visible);

	public boolean isSameMarker(MapMarkerItem mapMarker, a_2 clusterItem);

	/**
	 * Links a marker item to a cluster item so isSameMarker can later match them.
	 */
	public void bindClusterItem(MapMarkerItem mapMarker, a_2 clusterItem);

	/**
	 * Returns a boolean, so enabling the location layer can fail and callers should check the
	 * result.
	 */
	public boolean setLocationEnabled(boolean enabled);

	public void setCompassEnabled(boolean enabled);

	public c_2 getMap();

	public void showAddress(String add);

	public void zoomTo(LatLng latLng, float zoom);

	/**
	 * needPadding chooses whether the camera move leaves room around the target; changeNavigation
	 * is passed through with the move.
	 */
	public void animateTo(LatLng latLng, float zoom, float angle, boolean changeNavigation, boolean needPadding);

	public void drawRoute(LatLng start, LatLng end, boolean reset);

	/**
	 * Takes the refresh interval together with a separate location delay in one call.
	 */
	public void setRefreshInterval(int refreshInterval, long locationDelay);

	public void updateWifiMaps(boolean update, List<WifiMaps> wifiMapsList, long sharedAvailableCount);

	public boolean isMapReady();
}
