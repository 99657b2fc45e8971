/*
 * Presents the Wi-Fi map screen. It keeps the user's position, compass heading, camera centre and
 * zoom, and turns them into calls on the MapControl view. Location fixes arrive in
 * onLocationReceived and are requested again over the event bus by a Handler loop. Camera moves
 * feed onCameraChange, which records the centre and zoom that loadWifiMapData posts to the server.
 * Marker and cluster taps ask the view for a route, whose polyline and destination are kept here
 * for zoomToRoute; while navigating, scan results near the destination are checked locally or sent
 * to the server by queryAvailableWifi. initialize must run once the map exists, since it reads the
 * map's maximum zoom.
 */
package com.lanrolin.activities.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.lanrolin.activities.TransparentActivity;
import com.lanrolin.db.MyWifi;
import com.lanrolin.model.MapMarkerItem;
import com.lanrolin.model.ShareAppInfo;
import com.lanrolin.model.WifiMapModel;
import com.lanrolin.model.WifiMaps;
import com.lanrolin.model.api.AvailableWifiModel;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.LocationEvent;
import com.lanrolin.otto.model.RequestLocationEvent;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NetworkUtils;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.WifiManagerHelper;
import com.lanrolin.utils.AesCipher;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.utils.http.ReinforcedHttpClient;
import com.lanrolin.utils.route.RouteParser;
import com.lanrolin.utils.route.RouteUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no map reference of its own; every map access goes through view.getMap(), so those calls
 * need the map to exist already.
 */
public class MapPresenterImpl implements MapActivityView {

    private static final String LOG_TAG = MapPresenterImpl.class.getSimpleName();

    private Context context;
    private MapControl view;

    /**
     * Set while a /api/wifi/query request is in flight, so repeated scan events send no second
     * request; each callback of that request clears it.
     */
    private boolean queryInProgress = false;

    /**
     * Set when loadWifiMapData had to zoom the camera in first; updateLocationState clears it and
     * loads again.
     */
    private boolean needRefetch;

    /**
     * The user's last known position. It stays 0.0 until initialize or a fix sets it, and the
     * compass listener reads 0.0 as no position yet.
     */
    private double latitude, longitude;
    /**
     * Camera target recorded by onCameraChange; both fields start at 0.0, since doubles default to
     * zero even without the initializer.
     */
    private double centerLatitude, centerLongitude = 0.0;

    /**
     * Destination of the latest route request; route callbacks compare against it to drop
     * responses for earlier destinations.
     */
    private LatLng routeDestination;
    private boolean navigating;

    /**
     * Last compass heading in whole degrees, passed to every location-marker update.
     */
    private int azimuth = 0;
    private float zoom;
    /**
     * Map's maximum zoom, read in initialize; while it is still 0, any zoom takes the maximum-zoom
     * branch of onClusterClick.
     */
    private float maxZoom = 0.0f;

    /**
     * Markers from the last map query. They are cleared at the start of each load, replaced by the
     * server's list, and returned as they are by getWifiMaps.
     */
    private List<WifiMaps> wifiMaps = new ArrayList<>();

    /**
     * Encoded polyline of the last parsed route; it keeps its previous value when a route response
     * can't be parsed.
     */
    private String encodedPolyline = "";

    private int snackbarType = 0;

    private WifiManagerHelper wifiHelper;

    private SensorManager sensorManager;
    private Sensor compassSensor;
    private boolean hasCompass;

    /**
     * Set by openLocationSettings so that onResume asks for a fix on return from the settings
     * screen.
     */
    boolean needLocate = false;

    private LocationManager locationManager;

    /**
     * Keeps the marker's heading in step with the compass; it is registered in initialize and
     * onResume and unregistered in onPause.
     */
    private final SensorEventListener compassListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // The float heading is truncated, e.g. 123.9 becomes 123.
            int newAzimuth = (int) event.values[0];
            // A zero coordinate means no position has been set, so the reading is dropped instead
            // of drawing the marker at 0,0.
            if (longitude == 0.0 || latitude == 0.0) {
                return;
            }
            azimuth = newAzimuth;
            view.updateLocationMarker(new LatLng(latitude, longitude), azimuth, zoom, false, false);
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    public MapPresenterImpl(Context context, MapControl view) {
        this.context = context;
        this.view = view;
        wifiHelper = WifiManagerHelper.getInstance(this.context);
        // Starting zoom; loadWifiMapData resets the zoom to this value when it is below 14.
        this.zoom = 16.0f;

        locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
    }



    @Override
    public void onResume() {
        Logger.info("MapPresenterImpl","onResume isNeedLocate  = " + needLocate);
        // Re-registers the listener removed in onPause; sensorManager stays null until initialize
        // finds a compass.
        if (hasCompass && sensorManager != null) {
            sensorManager.registerListener(compassListener, compassSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Acts only after a return from openLocationSettings, and only when neither location
        // permission is denied.
        if (needLocate && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED) {
            // True when either the network or the GPS provider is switched on.
            boolean state = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            Logger.info("MapPresenterImpl","onResume NeedLocate enabled  = " + state);


            if (state) {
                // Requests a fresh fix; the answer arrives in onLocationReceived.
                BusProvider.getBus().post(new RequestLocationEvent());
            }
            // Cleared even when both providers are still off, so later resumes don't retry. If a
            // permission is denied the flag stays set.
            needLocate = false;
        }

    }

    @Override
    public void scheduleScan() {
        // After 18 seconds the handler shows snackbar type 1, unless onPause removes the message
        // first.
        handler.sendEmptyMessageDelayed(HANDLER_CODE_SCAN, 18_000);
    }

    @Override
    public void initialize() {
        // Needs the map to be ready; onClusterClick compares the current zoom with this value.
        maxZoom = view.getMap().getMaxZoomLevel();

        hasCompass = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_COMPASS);
        Logger.debug(LOG_TAG,"phone has seosor = "+hasCompass);
        if (hasCompass) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            // Sensor.TYPE_ORIENTATION reports the azimuth in values[0], which compassListener
            // reads. The listener is registered here, unregistered in onPause and registered again in onResume.
            sensorManager.registerListener(compassListener, compassSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Stored coordinates are strings; an empty value or exactly "0" counts as no stored
        // position.
        String latitudeStr = AppPreferences.getLatitude(context);
        String longitudeStr = AppPreferences.getLongitude(context);
        // A fix is requested before the marker is placed; whatever position is set below is
        // replaced when onLocationReceived gets that fix.
        BusProvider.getBus().post(new RequestLocationEvent());
        // Fall back to a default position when no location has been stored yet
        if (TextUtils.isEmpty(latitudeStr) || TextUtils.isEmpty(longitudeStr) || latitudeStr.equals("0") || longitudeStr.equals("0")) {
            // onLocationReceived compares with these exact values to tell that no real position
            // was known yet.
            latitude = 19.075176;
            longitude = 72.879743;
        } else {
            // parseDouble throws on a malformed stored value, and nothing here catches it.
            latitude = Double.parseDouble(latitudeStr);
            longitude = Double.parseDouble(longitudeStr);
        }

        // Places the marker at the chosen position, animated and with a forced update.
        view.updateLocationMarker(new LatLng(latitude, longitude), azimuth, zoom, true, true);
    }

    @Override
    public void onPause() {
        // Cancels the pending 18-second snackbar. Radar messages posted by onLocationReceived stay
        // queued.
        handler.removeMessages(HANDLER_CODE_SCAN);
        if (hasCompass && sensorManager != null) {
            sensorManager.unregisterListener(compassListener);
        }
        // The empty branch means nothing happens when maps are loaded or the radar state is 2;
        // otherwise scanning is disabled and the radar stops 500 ms later.
        if (wifiMaps.size() > 0 || view.getRadarState()==2) {
        }else{
            // Runs only when no markers are loaded and the radar state isn't 2; the map reloads
            // 500 ms later.
            view.hideAddressPanel(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.reloadWifiMap();
                }
            },500);
        }
    }

    @Override
    public void refreshMap(boolean animate, boolean forceUpdate) {
        // Redraws the marker from the stored position, heading and zoom, using the caller's
        // animate and force flags.
        view.updateLocationMarker(new LatLng(latitude, longitude), azimuth, zoom, animate, forceUpdate);
    }

    @Override
    public boolean hasCompassSensor() {
        return hasCompass;
    }

    @Override
    public void onLocationReceived(LocationEvent locationEvent) {
        Location location = locationEvent.getLocation();
        boolean need_remove = false;
        // Still at the default position, so the camera has to be moved to the real one
        if (latitude==19.075176 && longitude==72.879743){
            // True only when the position still equals the default from initialize, meaning this
            // is the first real fix and the camera has to move to it.
            need_remove = true;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        Logger.debug(LOG_TAG, "mLaLocation:" + location.getLatitude() + ",mLoLocation:" + location.getLongitude());

        // Each fix schedules another location request 10 seconds later through HANDLER_CODE_RADAR.
        // Fixes keep being requested while they keep arriving, until onDestroy clears the handler.
        handler.sendEmptyMessageDelayed(HANDLER_CODE_RADAR, 10_000);

        view.updateLocationMarker(new LatLng(latitude, longitude), azimuth, zoom, false, false);
        Logger.info("MapPresenterImpl","need_remove = "+need_remove);
        if (need_remove){
            // On the first fix the camera jumps to it, and the map reloads one second later at the
            // new place.
            view.moveCamera(new LatLng(latitude, longitude), zoom);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info("MapPresenterImpl","responseMyLocation startScan  ");
                    view.reloadWifiMap();
                }
            },1000);
        }
    }

    @Override
    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Set before leaving, so onResume requests a fix on return.
            needLocate = true;
            context.startActivity(intent);
            Logger.debug("MainActivity", "   "+Build.BRAND);
            // On every brand except samsung, a tip screen opens 800 ms after the settings screen.
            if (!Build.BRAND.equals("samsung")){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, TransparentActivity.class);
                        intent.putExtra("which_tip", 0);
                        // Android requires NEW_TASK to start an activity from a context that is
                        // not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                },800);
            }

        }
    }


    @Override
    public void zoomToRoute() {
        try {
            // The bounds cover the user, the destination and each polyline point; an empty
            // polyline decodes to no points.
            view.drawRoute(encodedPolyline);
            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
            boundsBuilder.include(new LatLng(latitude, longitude));
            boundsBuilder.include(routeDestination);
            for (LatLng point : PolyUtil.decode(encodedPolyline)) {
                boundsBuilder.include(point);
            }
            // The 80 dp padding is converted to pixels. Any exception in these steps is printed
            // and the camera stays where it was.
            view.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                    CommUtil.dp2px(context, 80)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Route request for wifi or like cases
    @Override
    public void requestRoute(final LatLng origin, final LatLng destination, final boolean show) {
        // Recorded before the request, so a late response for an earlier destination fails the
        // equals check in decodeResponse.
        routeDestination = destination;
        String mRouteUrl = RouteUrlBuilder.buildRouteUrl(origin, destination);
        Logger.debug(LOG_TAG, "mRouteUrl   " + mRouteUrl);
        ReinforcedHttpClient.getInstance(context)
                .getChecked(mRouteUrl, new ReinforcedHttpClient.ResponseCallback() {
                    @Override
                    public String decodeResponse(String responseString) {
                        // Ignore responses for an outdated destination
                        if (destination.equals(routeDestination) && view.isSelectionOnMap()) {
                            // Reached only when the destination is still current and the view
                            // still shows a selection on the map.
                            Logger.debug(LOG_TAG, "routeInfo   " + responseString);
                            view.showSnackbar(0, 0);
                            ShareAppInfo routeInfo = RouteParser.parseRoute(responseString);
                            if (routeInfo != null) {
                                // Kept for zoomToRoute. A null parse result keeps the earlier
                                // polyline, and showAddressInfo still receives null.
                                encodedPolyline = routeInfo.getEncodedPolyline();
                            }
                            view.showAddressInfo(routeInfo, show);
                        }
                        return "";
                    }

                    @Override
                    public void onFailure(int code) {
                        super.onFailure(code);
                        Logger.debug(LOG_TAG,"statusCode   " + code);
                        // Failure and loss of network both show snackbar type 7.
                        view.showSnackbar(7, 0);
                    }

                    @Override
                    public void onNoNetwork() {
                        super.onNoNetwork();
                        Logger.debug(LOG_TAG, "noNetWork   ");
                        view.showGprsDialog();
                        view.showSnackbar(7, 0);
                    }
                });
    }

    @Override
    public void loadWifiMapData() {
        // Cleared first, so a failed load or an empty server list leaves no markers.
        wifiMaps.clear();

        // Below zoom 14 no request is sent. The camera zooms to 16 at the recorded centre, and
        // needRefetch makes updateLocationState call this method again.
        if (zoom < 14) {
            this.zoom = 16.0f;
            needRefetch = true;
            view.moveCamera(new LatLng(centerLatitude, centerLongitude), zoom);
        } else {
            // Radar state 2 is set for the request; failure and no-network callbacks set it back
            // to 0.
            view.setRadarState(2);
            // The range is the whole number of metres between the map point under the view's
            // screen centre and the recorded camera centre. For example, 812.34567 m times 10000
            // rounds to 8123457, and integer division by 10000 gives 812.
            final long distance = Math.round(SphericalUtil.computeDistanceBetween(view.getMap().getProjection().fromScreenLocation(view.getScreenCenter()),
                    new LatLng(centerLatitude, centerLongitude)) * 10000) / 10000;
            String wifiMapUrl = "/api/wifi/mapv2";
            Logger.debug(LOG_TAG, "getWifiMapData   url = " + wifiMapUrl + ", distance = " + distance);
            ReinforcedHttpClient.getInstance(context)
                    .postEncryptChecked(wifiMapUrl, buildQueryJson(centerLatitude + "", centerLongitude + "", distance + ""), new ReinforcedHttpClient.ResponseCallback() {
                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            view.setRadarState(0);
                            view.showGprsDialog();
                            view.showSnackbar(0, distance);
                        }

                        @Override
                        public String decodeResponse(String responseString) {
                            // The text returned by the base class is what gets parsed below.
                            responseString = super.decodeResponse(responseString);
                            Logger.debug(LOG_TAG, "   respon   " + responseString);
                            WifiMapModel wifiMapModel = CommUtil.fromJson(responseString, WifiMapModel.class);
                            Logger.debug(LOG_TAG, "wifiMapModel   " + wifiMapModel);
                            // A null model or an empty list leaves the cleared list, and the view
                            // is updated either way.
                            if (wifiMapModel != null && !wifiMapModel.getWifiMapList().isEmpty()) {
                                List<WifiMaps> wifiMapList = wifiMapModel.getWifiMapList();
                                // Takes the model's list itself, not a copy.
                                wifiMaps = wifiMapList;
                            }
                            view.updateWifiMarkers(true, wifiMaps, distance);
                            return "";
                        }

                        @Override
                        public void onFailure(int code) {
                            super.onFailure(code);
                            Logger.debug(LOG_TAG,"  failure statusCode   " + code);
                            view.setRadarState(0);
                            view.showSnackbar(5, distance);
                        }
                    });
        }
    }

    @Override
    public List<WifiMaps> getWifiMaps() {
        // Returns the live list, which the next load clears or replaces.
        return wifiMaps;
    }

    /**
     * All three values are sent as JSON strings, e.g. a range of 812 goes as "812".
     */
    private String buildQueryJson(String latitude, String longitude, String range) {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("range", range);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Each camera move is logged to analytics and adds "B9" to LogUploader's event list.
        FlurryTracker.logEvent("map_click_double_move");

        LogUploader.events.add("B9");

        // Records zoom and centre for loadWifiMapData; cameraPosition.target is the target and .zoom the
        // zoom.
        this.zoom = cameraPosition.zoom;
        Logger.debug(LOG_TAG,  "   onCameraChange   " + this.zoom + "   cameraPosition  latlng   " + cameraPosition.target);
        this.centerLatitude = cameraPosition.target.latitude;
        this.centerLongitude = cameraPosition.target.longitude;
    }

    @Override
    public boolean isNavigating() {
        return navigating;
    }

    @Override
    public void setNavigating(boolean navigating) {
        // Set from outside. While it is true, taps request no routes and the scan checks below
        // run.
        this.navigating = navigating;
    }

    @Override
    public boolean onClusterClick(Cluster<MapMarkerItem> cluster) {
        // At the map's maximum zoom the cluster is selected and may open its detail
        // panel; below it the camera fits every item with 100 px padding.
        if (zoom >= maxZoom) {
            // The cluster's marker is animated even when it is already selected.
            view.animateMarker(view.markerForCluster(cluster));
            if (!view.isSelectedItem(null, cluster)) {
                try {
                    double venueLatitude = cluster.getPosition().latitude;
                    double venueLongitude = cluster.getPosition().longitude;
                    if (!isNavigating()) {
                        FlurryTracker.logEvent("map_click_wifi");

                        // The route shows as auto-verifiable if any item's SSID passes
                        // CommUtil.canAutoVerify; the loop stops at the first match.
                        boolean canAutoVerify = false;
                        for (MapMarkerItem mapMarkerItem : cluster.getItems()) {
                            if (CommUtil.canAutoVerify(context,mapMarkerItem.ssid)) {
                                canAutoVerify = true;
                                break;
                            }
                        }
                        // The route starts at the user's position, not at the camera centre.
                        view.requestRoute(new LatLng(latitude, longitude), new LatLng(venueLatitude, venueLongitude), canAutoVerify);
                        view.selectItem(null, cluster);
                        view.updateClusterMarker(cluster, true);
                        return true;
                    }
                } catch (Exception e1) {
                    // Exceptions are printed, and the click is still consumed by the final return.
                    e1.printStackTrace();
                }
            }
        } else {
            // Zoomed out too far: zoom into the cluster instead
            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
            for (MapMarkerItem item : cluster.getItems()) {
                boundsBuilder.include(item.getPosition());
            }
            LatLngBounds clusterBounds = boundsBuilder.build();
            try {
                view.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(clusterBounds, 100));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Every path returns true, so the map's default click handling is never used.
        return true;
    }

    @Override
    public boolean onMarkerClick(MapMarkerItem mapMarkerItem) {
        // Works like the maximum-zoom branch of onClusterClick, but for a single marker and with
        // no zoom check.
        view.animateMarker(view.markerFor(mapMarkerItem));
        double venueLatitude;
        double venueLongitude;
        if (!view.isSelectedItem(mapMarkerItem, null)) {
            venueLatitude = mapMarkerItem.getPosition().latitude;
            venueLongitude = mapMarkerItem.getPosition().longitude;
            if (!isNavigating()) {
                FlurryTracker.logEvent("map_click_wifi");
                // The third argument checks auto-verification for this marker's SSID alone.
                view.requestRoute(new LatLng(latitude, longitude), new LatLng(venueLatitude, venueLongitude), CommUtil.canAutoVerify(context,mapMarkerItem.ssid));
                view.selectItem(mapMarkerItem, null);
                view.updateWifiMarker(mapMarkerItem, true);

            }
        }
        return true;

    }

    @Override
    public void updateLocationState() {
        // Whole metres between the user and the camera target. For example, 5.7 m becomes 5 and
        // clears the flag, while 6.2 m becomes 6 and sets it.
        long distance = Math.round(SphericalUtil.computeDistanceBetween(new LatLng(latitude, longitude),
                view.getMap().getCameraPosition().target) * 10000) / 10000;
        view.setLocateIcon(distance > 5);

        // A pending refetch from loadWifiMapData comes first. Otherwise snackbar 0 and radar state
        // 0 are set when nothing is selected or the radar state is 1.
        if (needRefetch) {
            this.needRefetch = false;
            loadWifiMapData();
        } else if (!view.hasSelection() || view.getRadarState() == 1) {
            view.showSnackbar(0, 0);
            view.setRadarState(0);
        }
    }

    @Override
    public int getSnackbarType() {
        return snackbarType;
    }

    @Override
    public void setSnackbarType(int type) {
        snackbarType = type;
    }


    /**
     * Message codes for the handler: RADAR requests a location again, SCAN shows snackbar type 1.
     */
    private static final int HANDLER_CODE_RADAR = 21;
    private static final int HANDLER_CODE_SCAN = 22;

    // Checks for usable Wi-Fi once near the route destination
    @Override
    public void checkWifiAtDestination(ScanResultsEvent scanResultsEvent) {
        // This only runs while navigating, that is while a route is being followed;
        // routeDestination must be set by then.
        if (isNavigating() && !queryInProgress) {
            // Whole metres to routeDestination, truncated as in updateLocationState; the check
            // goes on only below 20.
            long distance = Math.round(SphericalUtil.computeDistanceBetween(new LatLng(latitude, longitude),
                    routeDestination) * 10000) / 10000;
            // only when the distance from the destination is less than 20
            if (distance < 20) {
                if (wifiHelper.isWifiConnected()) {
                    // Already connected, so success is reported without a query.
                    view.showWifiResult(true);
                } else {
                    if (scanResultsEvent != null) {
                        // A null event does nothing.
                        queryAvailableWifi(scanResultsEvent.getScanResults());
                    }
                }
            }
        }
    }

    @Override
    public void onScanResults(List<ScanResult> mScanResults) {
        // Nothing is reported outside navigation.
        if (isNavigating()){
            if (wifiHelper.isWifiConnected()){
                view.showWifiResult(true);
            }else{
                // No scan results while disconnected means no usable network.
                if (mScanResults==null || mScanResults.isEmpty()){
                    view.showWifiResult(false);
                    return;
                }
                // Refreshes the device's saved-configuration lookup that containsConfig reads
                // below.
                wifiHelper.rebuildConfigMap();

                for (ScanResult scanResult: mScanResults) {
                    // Scan SSIDs may be quoted. Quotes and surrounding spaces are removed, and
                    // blank SSIDs are skipped.
                    String ssid = scanResult.SSID.trim().replace("\"","").trim();
                    if (!TextUtils.isEmpty(ssid)){
                        if (!WifiManagerHelper.isRequirePassword(scanResult.capabilities)) { //Open wifi could be auto joined
                            // An open network counts only if it is a VIP SSID or can be
                            // auto-verified.
                            if (CommUtil.isVipSsid(context, ssid) || CommUtil.canAutoVerify(context, ssid)) {
                                view.showWifiResult(true);
                                return;
                            }
                        } else {
                            if (wifiHelper.containsConfig(scanResult.SSID, scanResult.capabilities) ){ //Already configured on the device
                                view.showWifiResult(true);
                                return;
                            }else{
                                // Looked up by BSSID and the raw SSID; only an entry whose
                                // password is non-empty counts.
                                MyWifi localMyWifi = WifiDatabaseHelper.getInstance(context).getExistWifi(scanResult.BSSID, scanResult.SSID);
                                if (localMyWifi != null) { //Stored in the database with a password

                                    String pwd = CommUtil.getPwd(localMyWifi);
                                    if (!TextUtils.isEmpty(pwd)){
                                        view.showWifiResult(true);
                                        return;
                                    }

                                }
                            }
                        }
                    }
                }
                // Reached only when no scan result met any rule above.
                view.showWifiResult(false);
            }
        }

    }

    @Override
    public void checkNetworkAvailable() {
        // Either mobile data or Wi-Fi counts as connected.
        boolean haveWifi = NetworkUtils.isMobileConnected(context) || wifiHelper.isWifiConnected();
        if (!haveWifi) {

            view.showGprsDialog();
        }

    }

    @Override
    public void checkLocationReady() {
        // Checks only when neither permission is denied. With both providers off, the GPS dialog
        // is shown.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED&& ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED){
            boolean state = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!state){
                view.showGpsDialog();
            }
        }


    }

    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that constructs
     * the presenter, and that thread must have one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_CODE_RADAR:
                    BusProvider.getBus().post(new RequestLocationEvent());
                    break;
                case HANDLER_CODE_SCAN:
                    view.showSnackbar(1, 0);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // A null token removes every queued message and posted Runnable, including the delayed map
        // reloads and the tip screen.
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Skipped while queryInProgress is true; it is cleared when the request finishes or when
     * nothing qualifies, so later scans can query again. The distance is in whole metres, compared with the
     * 0.05 km limit.
     */
    public void queryAvailableWifi(List<ScanResult> scanResults) {
        if (isNavigating() && !queryInProgress) {
            long distance = Math.round(SphericalUtil.computeDistanceBetween(new LatLng(latitude, longitude),
                    routeDestination) * 10000) / 10000;
            // The distance is whole metres, so this holds up to 50 m: 50 gives 0.05 and passes, 51
            // gives 0.051 and fails.
            boolean isNearDestination = (distance / 1000.0 <= 0.05);
            if (isNearDestination) {

                // Mark the query as started so it is not sent again
                queryInProgress = true;
                // Holds the list's lock while the JSON is built and the request is started.
                synchronized (scanResults) {
                    // A new key is made for each request, and the same key is stored with the
                    // networks the server returns.
                    final String userAesKey = AesCipher.generateKey();
                    String ssidJson = buildScanJson(context, scanResults);
                    if (!TextUtils.isEmpty(ssidJson)) {
                        ReinforcedHttpClient.getInstance(context).postWithKeyChecked(userAesKey,
                                "/api/wifi/query", ssidJson,
                                new ReinforcedHttpClient.ResponseCallback() {
                                    @Override
                                    public String decodeResponse(String responseString) {
                                        String decoded = super.decodeResponse(responseString);
                                        AvailableWifiModel availableModel = CommUtil.fromJson(decoded, AvailableWifiModel.class);
                                        if (availableModel != null) {
                                            // The server's lists and rid are saved together with
                                            // this request's key.
                                            WifiDatabaseHelper.getInstance(context)
                                                    .insertOrReplaceServiceWifis(userAesKey, availableModel.getAvailableWifiList(), availableModel.getSortWifiList(), availableModel.getRid());
                                        }
                                        queryInProgress = false;
                                        // Hands the same scan list back to the view once the
                                        // response is handled.
                                        view.onScanResults(scanResults);
                                        return "";
                                    }

                                    @Override
                                    public void onFailure(int code) {
                                        queryInProgress = false;
                                        view.onScanResults(scanResults);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        super.onError(e);
                                        queryInProgress = false;
                                        view.onScanResults(scanResults);
                                    }

                                    @Override
                                    public void onNoNetwork() {
                                        super.onNoNetwork();
                                        // Clears the flag but, unlike the other callbacks, does
                                        // not pass the scans back to the view.
                                        queryInProgress = false;
                                    }
                                });
                    } else {
                        queryInProgress = false;
                    }
                }
            }
        }
    }

    public static String buildScanJson(Context context, List<ScanResult> scanResults) {
        WifiDatabaseHelper dbHelper = WifiDatabaseHelper.getInstance(context);
        WifiManagerHelper wifiHelper = WifiManagerHelper.getInstance(context);
        Map<String,String> maps = new HashMap<>();
        // Refreshes the configuration lookup that containsConfig reads below.
        wifiHelper.rebuildConfigMap();
        JSONArray requestArray = new JSONArray();
        int scanSize = scanResults.size();
        for (int i = 0; i < scanSize; i++) {
            ScanResult scanResult = scanResults.get(i);
            JSONObject requestObject = new JSONObject();
            boolean pass = WifiManagerHelper.isRequirePassword(scanResult.capabilities);
            // The signal threshold depends on the band: stronger than -80 dBm on 2.4 GHz, stronger
            // than -65 otherwise. For example, -72 passes on 2.4 GHz and fails on other bands.
            int level = CommUtil.is24GHzBand(scanResult.frequency) ? -80 : -65;

                // Only secured networks with a strong enough signal, one entry per SSID
                if (scanResult.level > level && pass && !maps.containsValue(scanResult.SSID)) {
                    // isConfig tells whether the device has the network saved; isMyWifi tells
                    // whether the local database has it.
                    try {
                        requestObject.put("bssid", scanResult.BSSID);
                        requestObject.put("ssid", scanResult.SSID);
                        requestObject.put("capabilities", scanResult.capabilities);
                        requestObject.put("level", scanResult.level);
                        requestObject.put("isConfig", wifiHelper.containsConfig(scanResult.SSID, scanResult.capabilities));
                        requestObject.put("isMyWifi", dbHelper.getExistWifi(scanResult.BSSID, scanResult.SSID) != null);
                        requestArray.put(requestObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Keyed by BSSID but checked by value, so only the first qualifying BSSID of
                    // each SSID is sent. The SSID is recorded even when building its object
                    // failed.
                    maps.put(scanResult.BSSID, scanResult.SSID);
                }

        }
        // An empty string means nothing qualified; queryAvailableWifi then sends no request and
        // clears queryInProgress.
        return requestArray.length() == 0 ? "" : requestArray.toString();
    }





}
