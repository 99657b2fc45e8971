package com.lanrolin.activities.map;

import android.net.wifi.ScanResult;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.a.a_2;
import com.lanrolin.model.MapMarkerItem;
import com.lanrolin.model.WifiMaps;
import com.lanrolin.otto.model.LocationEvent;
import com.lanrolin.otto.model.ScanResultsEvent;

import java.util.List;

/**
 * What the map screen shows, covering tips, dialogs, routes, counts and scan results.
 */
public interface MapActivityView {

    public void hideTipPanel();

    public void setLoading(boolean start);

    /**
     * Returns a boolean so the caller knows whether the cluster was selected.
     */
    public boolean selectWifi(a_2<MapMarkerItem> cluster);

    public boolean isWifiSelected(MapMarkerItem currentWifi);

    public void resetView();

    public List<WifiMaps> getWifiMaps();

    public void moveCamera(CameraPosition cameraPosition);

    public void showScanResults(ScanResultsEvent scanList);

    public void showScanList(List<ScanResult> scanList);

    public void dismissDialogs();

    public void showWifiDisconnected();

    public void showGpsDialog();

    public void showLocationError();

    public boolean isLocationEnabled();

    public void hideSnackbar();

    public void showWifiCount(int scanresultCount);

    public void showLocation(LocationEvent locationEvent);

    public int getHotspotCount();

    /**
     * Updates the view from the current GPS and Wi-Fi states in one call.
     */
    public void updateStatus(boolean gpsEnabled, boolean wifiEnabled);

    public void showWifiConnectTip();

    public void showRouteInfo();

    public void hideRouteInfo();

    public void drawRoute(LatLng currentLatLng, LatLng wifimapLatLng, boolean needPad);

    public void showGprsDialog();

    public boolean isWifiConnected();
}
