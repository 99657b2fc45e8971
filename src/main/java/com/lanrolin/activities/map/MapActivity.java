/*
 * Shows wifi locations as clustered pins on a Google map, with a radar view, a status snackbar, an
 * address panel and route drawing, and hands most decisions to a presenter through the MapControl
 * methods it implements. init must run first: it creates the presenter, asks for the map
 * asynchronously and starts a worker thread that later receives scan results. Once onMapReady
 * fires, it builds the ClusterManager and its renderer, wires the map listeners and only then
 * calls presenter.initialize. The selection fields are shared by the renderer, the marker update
 * methods and the navigation flow. The @Subscribe methods take bus events and forward them to the
 * presenter or to the dialogs.
 */
package com.lanrolin.activities.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.activities.UserSupportActivity_;
import com.lanrolin.model.MapMarkerItem;
import com.lanrolin.model.ShareAppInfo;
import com.lanrolin.model.WifiMaps;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.BooleanEvent;
import com.lanrolin.otto.model.GprsChangeEvent;
import com.lanrolin.otto.model.LocationEvent;
import com.lanrolin.otto.model.RequestLocationEvent;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.NetworkUtils;
import com.lanrolin.views.MapRadarView;
import com.lanrolin.views.material.DialogMaterial;

import java.util.Collection;
import java.util.List;

/**
 * Acts as both the view for the presenter and the listener for map and cluster events, so every
 * callback runs on this one object.
 */
public class MapActivity extends BaseActivity implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMapClickListener,
        OnMapReadyCallback,
        ClusterManager.OnClusterClickListener<MapMarkerItem>,
        ClusterManager.OnClusterItemClickListener, MapControl {
    private static final String TAG = MapActivity.class.getSimpleName();
    /**
     * Set to this in init; it is null until init has run.
     */
    private Context context;

    /**
     * Created in init and handed this activity twice, once as the view and once as the map
     * control.
     */
    private MapActivityView presenter;

    private GoogleMap googleMap;
    private ClusterManager<MapMarkerItem> clusterManager;
    /**
     * Posts work to the "wifi_map" HandlerThread; onScanResults uses it so the presenter processes
     * scan lists off the main thread.
     */
    private Handler childThreadHandler;
    /**
     * Bound to the thread that constructs the activity; animated marker batches are posted here,
     * and onDestroy clears them.
     */
    private Handler uiHandler = new Handler();
    private HandlerThread handlerThread;

    /**
     * Selection is compared by identity throughout, so addWifiBatch moves this reference to the
     * rebuilt item that has the same position and SSID.
     */
    private MapMarkerItem selectedWifi;
    /**
     * Selected cluster; showSelectedWifi uses its first item as the item to navigate to.
     */
    private Cluster selectedCluster;
    /**
     * The cluster that the renderer last drew as highlighted, kept so hideAddressPanel can switch
     * its icon back.
     */
    private Cluster lastCluster;

    /**
     * One inflated view reused to draw every cluster icon: createClusterIcon rewrites its text and
     * background and then rebuilds its drawing cache.
     */
    private View multiMarkerView;
    private View multiMarkerBg;

    private Circle accuracyCircle;
    /**
     * A standalone map marker, outside the ClusterManager, that shows a selected cluster during
     * navigation; resetRoute removes it.
     */
    private Marker clusterMarker;
    private Polyline routeLine;
    private Marker startMarker;
    private Marker endMarker;
    private Marker locationMarker;

    /**
     * Shared by every animateMarker call; it runs 0 to 1 and back to 0, so a pin rises and then
     * settles.
     */
    private ValueAnimator animator;
    /**
     * Both dialogs are created on first use and then reused.
     */
    private DialogMaterial gprsDialog;
    private DialogMaterial gpsDialog;

    /**
     * The radar states set here are 0 after hiding or loading, 1 when the camera starts moving, 3
     * while a route is requested and 4 when navigation starts; state 2 disables the locate button.
     */
    MapRadarView radarView;
    ImageView locateButton;
    ImageView snackbarIcon;
    LinearLayout snackbarLayout;
    ImageView navigateButton;
    ImageView pinImage;
    TextView snackbarText;
    TextView distanceText;
    TextView addressText;
    TextView goButton;
    TextView reportButton;
    TextView multiCountText;
    View addressPanel;

    /**
     * The order matters: initMapAndViews calls the presenter and may lead to onMapReady, which
     * uses the presenter. initWorkerThread checks network and location through the presenter as
     * well.
     */
    void init() {
        context = this;
        presenter = new MapPresenterImpl(this, this);

        initMapAndViews();
        initWorkerThread();
    }

    @Override
    protected void onResume() {
        // presenter is null until init has run, so the call is skipped in that case.
        if (presenter != null) {
            presenter.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops pending addWifiBatch runnables, so no batch touches the cluster manager after the
        // screen is gone.
        uiHandler.removeCallbacksAndMessages(null);
        // Pending scan work on the worker thread is dropped and the thread quit before the
        // presenter is destroyed.
        childThreadHandler.removeCallbacksAndMessages(null);
        handlerThread.quit();
        presenter.onDestroy();
        super.onDestroy();
    }

    void onRouteClick() {
        // Repeated taps on the go button that FastClickUtil judges too fast are ignored.
        if (FastClickUtil.isFastClick(R.id.tvRouteInfoGo)) return;
        // While navigating, this button ends navigation. Otherwise it starts navigation: it sets
        // radar state 4, keeps only the selected item and zooms to the route.
        if (!presenter.isNavigating()) {
            FlurryTracker.logEvent("map_wifi_click_go");
            FlurryTracker.logTimedEvent("map_navigation_page");
            radarView.setState(4);
            showSelectedWifi();
            goButton.setText(R.string.end);
            goButton.setBackgroundResource(R.mipmap.btn_end);
            presenter.setNavigating(true);
            presenter.zoomToRoute();
        } else {
            FlurryTracker.logEvent("map_navigation_click_exit");
            FlurryTracker.endTimedEvent("map_navigation_page");
            // Ending navigation removes the route overlays, then resetRoute puts every wifi pin
            // back without animation.
            clearRouteMarkers();
            resetRoute();
            // Restarts the timed wifi-page event because the address panel stays on screen after
            // navigation ends.
            FlurryTracker.logTimedEvent("map_wifi_page");
            reportButton.setVisibility(View.GONE);
            goButton.setVisibility(View.VISIBLE);
            goButton.setText(R.string.go);
            goButton.setBackgroundResource(R.mipmap.btn_go);
            presenter.setNavigating(false);
        }
    }

    void onLocationClick() {
        if (FastClickUtil.isFastClick(R.id.ivLocation)) return;
        // A bus event asks for a fresh location; the result arrives later through
        // responseMyLocation.
        Logger.d(TAG, "map request location");
        FlurryTracker.logEvent("map_click_location");
        BusProvider.getBus().post(new RequestLocationEvent());
        presenter.refreshMap(true, false);
    }

    public void initMapAndViews() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        presenter.scheduleScan();
        multiMarkerView = View.inflate(this, R.layout.multi_profile, null);
        multiCountText = (TextView) multiMarkerView.findViewById(R.id.tvMulti);
        multiMarkerBg = multiMarkerView.findViewById(R.id.llMultiBg);
        // The drawing cache must be on so createClusterIcon can turn the view into a bitmap.
        multiMarkerView.setDrawingCacheEnabled(true);
        radarView.setScaningListener(new MapRadarView.OnScanningListener() {
            @Override
            public void onScanTipClick() {
                FlurryTracker.logEvent("map_click_scan");
                reloadWifiMap();
            }
        });
        radarView.setStateChangeListener(new MapRadarView.OnStateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                // The locate button is disabled only while the radar is in state 2.
                locateButton.setEnabled(state != 2);
            }
        });
    }

    public void initWorkerThread() {
        // Rises from 0 to 1 and falls back to 0 over 500 ms, slowing down as it goes.
        animator = ValueAnimator.ofFloat(0.0F, 1.0F, 0.0F).setDuration(500L);
        animator.setInterpolator(new DecelerateInterpolator());
        handlerThread = new HandlerThread("wifi_map", Thread.NORM_PRIORITY);
        // The thread must be started before getLooper, or there would be no looper to bind the
        // handler to.
        handlerThread.start();
        childThreadHandler = new Handler(handlerThread.getLooper());
        checkNetworkAndLocation();
    }

    @Override
    public GoogleMap getMap() {
        return googleMap;
    }

    /**
     * Creates the mobile-data prompt once and shows it if it is not already showing.
     */
    @Override
    public void showGprsDialog() {
        if (gprsDialog == null) {
            gprsDialog = new DialogMaterial(MapActivity.this,
                    MapActivity.this.getString(R.string.wl_gprs),
                    getString(R.string.wl_gprs_title));
            // "Not now" only closes the dialog; the positive button opens the wireless settings
            // and then closes it.
            gprsDialog.setNegativeButton(getString(R.string.wl_gprs_not_now), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissGprsDialog();
                }
            });
            gprsDialog.setPositiveText(getString(R.string.wl_gprs_open));
            gprsDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommUtil.openWirelessSettings(context);
                    dismissGprsDialog();
                }
            });
        }
        // Repeated calls reuse the one dialog and never show it twice.
        if (!gprsDialog.isShowing()) {
            gprsDialog.show();
        }
    }

    public void dismissGprsDialog() {
        if (gprsDialog != null) {
            if (gprsDialog.isShowing()) {
                gprsDialog.dismiss();
            }
        }
    }

    /**
     * Shows the prompt to turn on location, creating it once.
     */
    @Override
    public void showGpsDialog() {
        if (gpsDialog == null) {
            gpsDialog = new DialogMaterial(context,
                    getString(R.string.dialog_gps_no_open),
                    getString(R.string.title_dialog));
            // Cancel only closes the dialog; the positive button asks the presenter to open
            // location settings.
            gpsDialog.setNegativeButton(getString(R.string.dialog_gps_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissGpsDialog();
                        }
                    });
            gpsDialog.setPositiveText(getString(R.string.dialog_gps_tun_on));
            gpsDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.openLocationSettings();
                    dismissGpsDialog();
                }
            });
        }
        if (!gpsDialog.isShowing()) {
            gpsDialog.show();
        }
    }

    public void dismissGpsDialog() {
        if (gpsDialog != null) {
            if (gpsDialog.isShowing()) {
                gpsDialog.dismiss();
            }
        }
    }

    @Override
    public void moveCamera(LatLng latLng, float zoom) {
        // Animates over 500 ms with no completion callback. The second argument is a zoom level,
        // and updateLocationMarker passes its scanRange here.
        getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), 500, null);
    }

    @Override
    public boolean onClusterItemClick(ClusterItem item) {
        // Every item added to the cluster manager is a MapMarkerItem, so the cast holds.
        return onMarkerItemClick((MapMarkerItem) item);
    }

    void onBackAction() {
        // Works like onBackPressed, except that when nothing is left to close it calls finish
        // directly.
        if (presenter.isNavigating()) {
            onRouteClick();
        } else if (!hideAddressPanel(true)) {
            finish();
        }
    }

    @Override
    public void reloadWifiMap() {
        if (googleMap != null) {
            // Clearing the items and re-clustering removes every pin at once; the scanning
            // snackbar (type 2) shows until new data arrives.
            hideAddressPanel(true);
            clusterManager.clearItems();
            clusterManager.cluster();
            showSnackbar(2, 0);
            presenter.loadWifiMapData();
        }
    }

    @Override
    public void setRadarState(int state) {
        radarView.setState(state);
    }

    @Override
    public int getRadarState() {
        return radarView.getState();
    }

    /**
     * Draws pins and group icons, highlighting whichever one holds the current selection. It is
     * created in onMapReady after clusterManager is assigned, because the constructor reads that
     * field.
     */
    private class WifiClusterRenderer extends DefaultClusterRenderer<MapMarkerItem>
            implements GoogleMap.OnCameraIdleListener {

        public WifiClusterRenderer() {
            super(MapActivity.this.context, MapActivity.this.getMap(),
                    MapActivity.this.clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MapMarkerItem item, MarkerOptions options) {
            // Identity check: only the exact selected item gets the large hover pin, and every
            // other item keeps its stored icon.
            if (item == selectedWifi) {
                options.icon(BitmapDescriptorFactory.fromResource(pinIconFor(item.ssid, true)));
            } else {
                options.icon(BitmapDescriptorFactory.fromResource(item.iconRes));
            }
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MapMarkerItem> cluster, MarkerOptions options) {
            // A cluster is highlighted when it holds the selected item or the first item of the
            // selected cluster. Clustering builds new Cluster objects, so membership is tested
            // instead of identity.
            if (cluster.getItems().contains(selectedWifi) || (selectedCluster != null &&
                    cluster.getItems().contains(selectedCluster.getItems().iterator().next()))) {
                lastCluster = cluster;
                options.icon(BitmapDescriptorFactory.fromBitmap(createClusterIcon(cluster, true)));
            } else {
                options.icon(BitmapDescriptorFactory.fromBitmap(createClusterIcon(cluster, false)));
            }
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Groups of 1 to 3 items are drawn as separate pins and groups of 4 or more as one
            // numbered icon; for example, 3 nearby hotspots give three pins and 4 give a single
            // "4" icon.
            return cluster.getSize() > 3;
        }

        @Override
        public void onCameraIdle() {
            // The map's camera idle listener is the ClusterManager, which passes the event on to a
            // renderer that implements this interface.
            presenter.updateLocationState();
        }
    }

    @Override
    public boolean hasSelection() {
        // Either kind of selection counts; the two can be set at the same time.
        return selectedCluster != null || selectedWifi != null;
    }

    @Override
    public boolean isSelectedItem(MapMarkerItem wifi, Cluster cluster) {
        // Identity comparison; a null argument never matches.
        return (wifi != null && selectedWifi == wifi) || (cluster != null && selectedCluster == cluster);
    }

    @Override
    public boolean isSelectionOnMap() {
        // Checks whether the selection is still among the items loaded into the clustering
        // algorithm, for example after a reload replaced them.
        return (selectedWifi != null && clusterManager.getAlgorithm().getItems().contains(selectedWifi))
                || (selectedCluster != null && clusterManager.getAlgorithm().getItems()
                .contains(selectedCluster.getItems().iterator().next()));
    }

    @Override
    public void selectItem(MapMarkerItem wifi, Cluster cluster) {
        // A null argument leaves that part of the selection as it was, so this method never clears
        // a selection.
        if (wifi != null) {
            selectedWifi = wifi;
        }
        if (cluster != null) {
            selectedCluster = cluster;
        }
    }

    @Override
    public Point getScreenCenter() {
        // x is the radar's horizontal centre, but y is its top edge, not its vertical centre.
        return new Point(radarView.getLeft() + radarView.getMeasuredWidth() / 2,
                radarView.getTop());
    }

    @Override
    public synchronized void updateWifiMarkers(final boolean showAnimation,
                                               final List<WifiMaps> wifiMaps,
                                               final long timestamp) {
        Logger.i(TAG, "updateWifiMarkToMap");
        // Old items are dropped first; the new ones arrive in batches through addWifiBatch.
        clusterManager.clearItems();
        int batchLength = wifiMaps.size();
        if (showAnimation) {
            // Animated loads add about a tenth of the list per batch, at least one item. With 25
            // items the batch size is 2, giving 13 batches 200 ms apart; with 5 items 5/10 is 0,
            // so it becomes 1.
            batchLength = wifiMaps.size() / 10;
            if (batchLength <= 0) {
                batchLength = 1;
            }
        }
        addWifiBatch(0, showAnimation, wifiMaps, batchLength, timestamp);
    }

    // Adds one batch of markers; when animating, the next batch is posted after a short delay.
    private synchronized void addWifiBatch(final int startIndex,
                                           final boolean showAnimation,
                                           final List<WifiMaps> wifiMaps,
                                           final int batchLength,
                                           final long timestamp) {
        // Both bounds are checked, so the last batch can be shorter than batchLength.
        for (int i = startIndex; i < startIndex + batchLength && wifiMaps.size() > i; i++) {
            WifiMaps wifiMap = wifiMaps.get(i);
            double latitude = wifiMap.getLatitude();
            double longitude = wifiMap.getLongitude();
            String ssid = wifiMap.getSsid();
            Logger.d(TAG, "lat = " + latitude + "  log = " + longitude);
            MapMarkerItem markerItem = new MapMarkerItem(latitude, longitude,
                    pinIconFor(ssid, false), ssid);
            // Each rebuild creates new items, so the selection is moved to the new item with the
            // same position and SSID. Without this, identity checks such as the one in the
            // renderer would no longer match the selected pin.
            if (selectedWifi != null && latitude == selectedWifi.getPosition().latitude &&
                    longitude == selectedWifi.getPosition().longitude && selectedWifi.ssid.equals(ssid)) {
                selectedWifi = markerItem;
            }
            clusterManager.addItem(markerItem);
        }
        // Clustering after each batch makes the pins appear step by step during an animated load.
        clusterManager.cluster();
        if (showAnimation) {
            // Only animated loads end with a map refresh, a result snackbar and radar state 0. The
            // empty check reads the presenter's list, not the list passed in, and an empty
            // animated list reaches this branch on the first call.
            if (startIndex + batchLength >= wifiMaps.size()) {
                presenter.refreshMap(false, true);
                if (presenter.getWifiMaps().size() == 0) {
                    // The timestamp goes to showSnackbar as its range argument.
                    showSnackbar(4, timestamp);
                } else {
                    showSnackbar(3, timestamp);
                }
                radarView.setState(0);
            } else {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addWifiBatch(startIndex + batchLength, showAnimation, wifiMaps, batchLength, timestamp);
                    }
                }, 200);
            }
        }
    }

    /**
     * Hover wins over everything else; otherwise an SSID that CommUtil reports as auto-verifiable
     * gets the auto pin, and an empty SSID gets the plain wifi pin.
     */
    private int pinIconFor(String ssid, boolean hover) {
        int icon = R.mipmap.ic_pin_wifi;
        if (hover) {
            icon = R.mipmap.ic_pin_hover_large;
        } else if (!TextUtils.isEmpty(ssid) && CommUtil.canAutoVerify(context, ssid)) {
            icon = R.mipmap.ic_pin_auto;
        }
        return icon;
    }

    @Override
    public void requestRoute(LatLng src, LatLng dest, boolean startFromMe) {
        Logger.d(TAG, "showRequestRouteInfo");
        // The panel is hidden without animation, the loading-route snackbar (type 6) and radar
        // state 3 are shown, and then the presenter makes the request.
        hideAddressPanel(false);
        showSnackbar(6, 0);
        radarView.setState(3);
        presenter.requestRoute(src, dest, startFromMe);
    }

    @Override
    public void showAddressInfo(final ShareAppInfo shareAppInfo, boolean autoConnect) {
        Logger.d(TAG, "addressInfo   " + shareAppInfo);
        if (shareAppInfo != null) {
            FlurryTracker.logTimedEvent("map_wifi_page");
            navigateButton.setVisibility(autoConnect ? View.VISIBLE : View.GONE);
            reportButton.setVisibility(View.GONE);
            goButton.setVisibility(View.VISIBLE);
            // Short walking distances hide the go button. "15 m" becomes "15" and is hidden; "150
            // m" stays visible; "1.2 km" also contains an m, becomes "1.2 k", fails to parse, and
            // the exception leaves the button visible.
            if (shareAppInfo.getDistanceText().contains("m")) {
                try {
                    String temp = shareAppInfo.getDistanceText();
                    temp = temp.replaceAll("m", "").trim();
                    if (Long.parseLong(temp) < 20L) {
                        goButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no encoded polyline the go button is always hidden, whatever the distance.
            if (TextUtils.isEmpty(shareAppInfo.getEncodedPolyline())) {
                goButton.setVisibility(View.GONE);
            }
            goButton.setText(R.string.go);
            goButton.setBackgroundResource(R.mipmap.btn_go);
            pinImage.setImageResource(R.mipmap.ic_pin_hover);
            String distance = shareAppInfo.getDistanceText();
            String time = shareAppInfo.getDurationText();
            Logger.d(TAG, "address   " + shareAppInfo.getAddress() + "   distance   " + distance + "   time   " + time);
            distanceText.setText(getString(R.string.map_route_info_distance, distance));
            addressText.setText(shareAppInfo.getAddress());
            YoYo.with(Techniques.SlideInUp).interpolate(new DecelerateInterpolator()).duration(500L).withListener(
                    new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The panel is made visible when the slide starts, so the animation
                            // has something to show.
                            snackbarLayout.setVisibility(View.GONE);
                            addressPanel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(addressPanel);
        } else {
            // A null info shows the route-failed snackbar (type 7).
            showSnackbar(7, 0);
        }
    }

    // Returns true when the address panel was visible and has been hidden.
    @Override
    public boolean hideAddressPanel(boolean animation) {
        // The snackbar, the icon resets and radar state 0 are applied on every call, even when the
        // panel is already gone. Resetting the icons with false also clears the matching selection
        // fields.
        snackbarLayout.setVisibility(View.VISIBLE);
        updateWifiMarker(selectedWifi, false);
        updateClusterMarker(selectedCluster, false);
        updateClusterMarker(lastCluster, false);
        radarView.setState(0);
        // With animation the panel stays visible until the slide ends, so a call made during the
        // slide still sees it and returns true.
        if (addressPanel.getVisibility() != View.GONE) {
            FlurryTracker.endTimedEvent("map_wifi_page");
            if (!animation) {
                addressPanel.setVisibility(View.GONE);
            } else {
                YoYo.with(Techniques.SlideOutDown).interpolate(new DecelerateInterpolator()).duration(500L).withListener(
                        new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                addressPanel.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).playOn(addressPanel);
            }
            return true;
        }
        return false;
    }

    @Override
    public void animateMarker(final Marker marker) {
        if (marker != null) {
            final LatLng latLng = marker.getPosition();
            // The marker's screen point is taken once. Each frame lifts it by up to 5 dp, the full
            // height at the animator's midpoint, and converts it back to a map position with the
            // current projection.
            Projection projection = getMap().getProjection();
            final Point screenPoint = projection.toScreenLocation(latLng);
            final float dropAltitude = CommUtil.dp2px(context, 5.0F);
            // The animator is shared, so earlier listeners are removed and only the latest marker
            // moves.
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float time = (Float) valueAnimator.getAnimatedValue();
                    Point destPoint = new Point(screenPoint.x, screenPoint.y);
                    destPoint.offset(0, -(int) (dropAltitude * time));
                    marker.setPosition(getMap().getProjection().fromScreenLocation(destPoint));
                }
            });
            animator.start();
        }
    }

    @Override
    public void updateWifiMarker(MapMarkerItem wifiItem, boolean activated) {
        if (wifiItem != null) {
            try {
                // Deactivating clears selectedWifi only if this exact item is selected. Activating
                // does not set it; selectItem does that.
                if (!activated && selectedWifi == wifiItem) {
                    selectedWifi = null;
                }
                int icon = pinIconFor(wifiItem.ssid, activated);
                // getMarker returns null when the item has no pin of its own, for example when it
                // sits inside a group; the exception that follows is caught, so only the selection
                // changes.
                Marker marker = ((WifiClusterRenderer)clusterManager.getRenderer()).getMarker(wifiItem);
                marker.setIcon(BitmapDescriptorFactory.fromResource(icon));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateClusterMarker(Cluster wifiCluster, boolean activated) {
        if (wifiCluster != null) {
            try {
                if (!activated && selectedCluster == wifiCluster) {
                    selectedCluster = null;
                }
                if (!activated && lastCluster == wifiCluster) {
                    lastCluster = null;
                }
                // Cluster objects are rebuilt on each clustering, so the lookup can miss. When
                // exactly one group icon is on the map, that icon is used instead; otherwise the
                // null marker throws and the exception is caught.
                Marker clusterMarker = ((WifiClusterRenderer)clusterManager.getRenderer()).getMarker(wifiCluster);
                if (clusterMarker == null) {
                    Collection<Marker> clusterMarkers = clusterManager.getClusterMarkerCollection().getMarkers();
                    if (clusterMarkers.size() == 1) {
                        clusterMarker = clusterMarkers.iterator().next();
                    }
                }
                Bitmap bitmap = createClusterIcon(wifiCluster, activated);
                clusterMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateLocationMarker(LatLng latlang, float bearing, float scanRange,
                                     boolean moveCamera, boolean reset) {
        int currLocIcon = R.mipmap.ic_minelocation;
        int mapLocIcon = R.mipmap.ic_location_withoutarrow;
        if (googleMap != null) {
            // reset removes both overlays so they are rebuilt below at the new position.
            if (reset) {
                if (locationMarker != null) {
                    locationMarker.remove();
                    locationMarker = null;
                }
                if (accuracyCircle != null) {
                    accuracyCircle.remove();
                    accuracyCircle = null;
                }
            }
            // The marker is created only once; after that, each call moves it and updates its
            // bearing and icon. The icon shows whether the device has a compass.
            if (locationMarker == null) {
                locationMarker = googleMap.addMarker(new MarkerOptions()
                        .position(latlang).anchor(0.5F, 0.5F).rotation(bearing).flat(true)
                        .icon(BitmapDescriptorFactory.fromResource(presenter.hasCompassSensor()
                                ? currLocIcon : mapLocIcon)));
            }
            locationMarker.setPosition(latlang);
            locationMarker.setRotation(bearing);
            locationMarker.setIcon(BitmapDescriptorFactory.fromResource(!presenter.hasCompassSensor()
                    ? mapLocIcon : currLocIcon));
            // The circle always has a fixed 100 m radius; only its centre follows the location.
            if (accuracyCircle == null) {
                accuracyCircle = googleMap.addCircle(new CircleOptions()
                        .center(latlang)
                        .radius(100.0)
                        .strokeWidth((float) CommUtil.dp2px(context, 2.0f))
                        .strokeColor(getResources().getColor(R.color.purple_906b_a20))
                        .fillColor(getResources().getColor(R.color.purple_906b_a12)));
            }
            accuracyCircle.setCenter(latlang);
            if (moveCamera) {
                moveCamera(latlang, scanRange);
            }
        }
    }

    public void showSelectedWifi() {
        // Used when navigation starts, to leave only the selection on the map.
        if (selectedWifi != null || selectedCluster != null) {
            clusterManager.clearItems();
            if (selectedWifi != null) {
                clusterManager.addItem(selectedWifi);
            } else {
                // For a cluster, no items are re-added. A copy of its group marker is placed
                // outside the ClusterManager with the highlighted icon, so re-clustering the empty
                // manager leaves that copy as the only pin.
                Marker clusterMarker = ((WifiClusterRenderer)clusterManager.getRenderer()).getMarker(selectedCluster);
                if (clusterMarker != null) {
                    MarkerOptions options = new MarkerOptions()
                            .position(clusterMarker.getPosition()).anchor(0.5F, 0.5F)
                            .rotation(clusterMarker.getRotation()).flat(clusterMarker.isFlat());
                    Bitmap bitmap = createClusterIcon(selectedCluster, true);
                    clusterMarker = googleMap.addMarker(options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                    this.clusterMarker = clusterMarker;
                }
                // The cluster's first item becomes the selected wifi, which later identity checks
                // use.
                selectedWifi = (MapMarkerItem) selectedCluster.getItems().iterator().next();
            }
            clusterManager.cluster();
        }
    }

    private Bitmap createClusterIcon(Cluster<MapMarkerItem> cluster, boolean activated) {
        int count = cluster.getSize();
        // The label shows at most 99: 42 items show "42", and 150 show "99".
        if (count >= 99) {
            multiCountText.setText("99");
        } else {
            multiCountText.setText(count + "");
        }
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) multiCountText.getLayoutParams();
        // Plain icons use 14 sp text with a 32 dp margin, and the auto background if any item can
        // auto-verify. Highlighted icons use 17 sp, a 38 dp margin and the hover background.
        if (!activated) {
            multiCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            layoutParams.leftMargin = CommUtil.dp2px(context, 32.0f);
            boolean autoVerify = false;
            for (MapMarkerItem item : cluster.getItems()) {
                if (CommUtil.canAutoVerify(context, item.ssid)) {
                    autoVerify = true;
                    break;
                }
            }
            multiMarkerBg.setBackgroundResource(autoVerify ? R.mipmap.ic_pin_group_auto:
                    R.mipmap.ic_pin_group);
        } else {
            layoutParams.leftMargin = CommUtil.dp2px(context, 38.0f);
            multiCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            multiMarkerBg.setBackgroundResource(R.mipmap.ic_pin_autogroup_hover);
        }
        multiCountText.setLayoutParams(layoutParams);
        // Layout params are set only on the first call.
        if (multiMarkerView.getLayoutParams() == null) {
            multiMarkerView.setLayoutParams(new LinearLayout.LayoutParams(CommUtil.dp2px(context, 63.0f), CommUtil.dp2px(context, 47.0f)));
        }
        // The view has no parent, so it is measured and laid out by hand before its cache can be
        // drawn.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        multiMarkerView.measure(measureSpec, measureSpec);
        multiMarkerView.layout(0, 0, multiMarkerView.getMeasuredWidth(),
                multiMarkerView.getMeasuredHeight());
        multiMarkerView.destroyDrawingCache();
        multiMarkerView.buildDrawingCache();
        // The bitmap is the shared view's cache, which the next call destroys and rebuilds.
        return multiMarkerView.getDrawingCache();
    }

    public void resetRoute() {
        if (clusterMarker != null) {
            clusterMarker.remove();
        }
        // All the presenter's wifi maps are added back without animation, so no snackbar or radar
        // change happens here.
        updateWifiMarkers(false, presenter.getWifiMaps(), 0);
        presenter.refreshMap(false, true);
    }

    @Override
    public void showSnackbar(int type, long range) {
        // Returns early when the current type is 1 or already equals the requested type, so the
        // snackbar is not redrawn and the type is not reset.
        if (presenter.getSnackbarType() == 1 || presenter.getSnackbarType() == type) {
            return;
        }
        presenter.setSnackbarType(type);
        // The snackbar types are 0 tap to scan, 1 slow load, 2 scanning, 3 wifi count, 4 and 5 no
        // wifi, 6 loading route and 7 route failed. Any other value updates the stored type but
        // leaves the snackbar unchanged.
        switch (type) {
            case 0:
                snackbarLayout.setBackgroundResource(R.drawable.bg_snackbar);
                snackbarIcon.setImageResource(R.mipmap.ic_search_snackbar);
                snackbarText.setTextColor(ContextCompat.getColor(this, R.color.gray_607d));
                snackbarText.setText(R.string.map_tap_to_scan);
                break;
            case 1:
                FlurryTracker.logEvent("map_loading_slow");
                snackbarLayout.setBackgroundResource(R.drawable.bg_snackbar_gray);
                snackbarIcon.setImageResource(R.mipmap.ic_pin_wifi_oops);
                snackbarText.setTextColor(ContextCompat.getColor(this, R.color.white));
                // The text is parsed as HTML, so markup in the resource is rendered.
                snackbarText.setText(Html.fromHtml(getString(R.string.map_init_loading_failed)));
                break;
            case 2:
                snackbarLayout.setBackgroundResource(R.drawable.bg_snackbar);
                snackbarIcon.setImageResource(R.mipmap.ic_search_snackbar);
                snackbarText.setTextColor(ContextCompat.getColor(this, R.color.gray_607d));
                snackbarText.setText(R.string.map_free_wifi_scanning);
                break;
            case 3:
                FlurryTracker.logEvent("map_findwifi_snackbar");
                snackbarIcon.setImageResource(R.mipmap.ic_pin_wifi);
                snackbarLayout.setBackgroundResource(R.drawable.bg_snackbar);
                snackbarText.setTextColor(ContextCompat.getColor(this, R.color.gray_607d));
                // The format string receives the current number of wifi maps and the range
                // passed in.
                snackbarText.setText(
                        getString(R.string.map_get_free_wifi_count, presenter.getWifiMaps().size()
                                , range));
                break;
            case 4:
            // Types 4 and 5 look the same.
            case 5:
                FlurryTracker.logEvent("map_nowifi_snackbar");
                snackbarLayout.setBackgroundResource(R.drawable.bg_snackbar_gray);
                snackbarIcon.setImageResource(R.mipmap.ic_pin_wifi_oops);
                snackbarText.setTextColor(ContextCompat.getColor(this, R.color.white));
                snackbarText.setText(R.string.map_get_free_wifi_disabled);
                break;
            case 6:
                snackbarLayout.setBackgroundResource(R.drawable.bg_snackbar);
                snackbarIcon.setImageResource(R.mipmap.ic_search_snackbar);
                snackbarText.setTextColor(ContextCompat.getColor(this, R.color.gray_607d));
                snackbarText.setText(R.string.map_loading_route);
                break;
            case 7:
                snackbarIcon.setImageResource(R.mipmap.ic_pin_wifi_oops);
                snackbarLayout.setBackgroundResource(R.drawable.bg_snackbar_gray);
                snackbarText.setTextColor(ContextCompat.getColor(this, R.color.white));
                snackbarText.setText(R.string.map_get_route_info_faild);
                break;
        }
    }

    @Override
    public void drawRoute(String path) {
        Logger.d(TAG, "   route  " + path);
        if (!TextUtils.isEmpty(path)) {
            // The path is decoded as an encoded polyline; its first and last points get round dot
            // markers.
            List<LatLng> points = PolyUtil.decode(path);
            LatLng from = points.get(0);
            LatLng to = points.get(points.size() - 1);
            int width = CommUtil.dp2px(context, 10.0f);
            // One 10 dp dot view is drawn once into its cache and used for both end markers.
            View dotView = new View(context);
            dotView.setDrawingCacheEnabled(true);
            dotView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            dotView.setBackgroundResource(R.drawable.map_line_marker);
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            dotView.measure(measureSpec, measureSpec);
            dotView.layout(0, 0, width, width);
            dotView.destroyDrawingCache();
            dotView.buildDrawingCache();
            // Earlier route overlays are removed before new ones are added, so repeated routes
            // don't pile up.
            clearRouteMarkers();
            startMarker = getMap().addMarker(new MarkerOptions()
                    .position(from).anchor(0.5f, 0.5f).flat(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(dotView.getDrawingCache())));
            endMarker = getMap().addMarker(new MarkerOptions()
                    .position(to).anchor(0.5f, 0.5f).flat(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(dotView.getDrawingCache())));

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(getResources().getColor(R.color.purple_906b));
            // The line is as wide as the dot, so the dots sit flush on the route.
            polylineOptions.width((float) width);
            polylineOptions.geodesic(true);
            Polyline polyline = getMap().addPolyline(polylineOptions.addAll(points));
            routeLine = polyline;
            presenter.refreshMap(false, true);
        }
    }

    public void clearRouteMarkers() {
        // The references are kept after removal; drawRoute replaces them.
        if (routeLine != null) {
            routeLine.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
    }

    @Override
    public Marker markerFor(MapMarkerItem item) {
        // Returns null when the item is drawn inside a group rather than as its own pin.
        return ((WifiClusterRenderer) clusterManager.getRenderer()).getMarker(item);
    }

    @Override
    public Marker markerForCluster(Cluster clusterItem) {
        return ((WifiClusterRenderer) clusterManager.getRenderer()).getMarker(clusterItem);
    }

    @Override
    public void setLocateIcon(boolean loading) {
        // true shows the drawable icon, and false the hover icon.
        locateButton.setImageResource(loading ? R.drawable.btn_mineplace :
                        R.mipmap.btn_mineplace_hover);
    }

    @Override
    public void showWifiResult(final boolean found) {
        try {
            // Posted to the UI thread, so the method can be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (found) {
                        FlurryTracker.logEvent("map_findwifi_page");
                    } else {
                        FlurryTracker.logEvent("map_misswifi_page");
                    }
                    // The route panel turns into a result panel: the go button gives way to a
                    // report button whose action depends on found.
                    reportButton.setVisibility(View.VISIBLE);
                    goButton.setVisibility(View.GONE);
                    pinImage.setImageResource(found
                            ? R.mipmap.ic_pin_passed : R.mipmap.ic_pin_wifi_oops);
                    distanceText.setText(found ?
                            R.string.map_free_wifi_reached :
                            R.string.map_free_wifi_missing);
                    reportButton.setText(
                            found ? R.string.map_check_free_wifi : R.string.map_no_wifi_report);
                    reportButton.setBackgroundResource(
                            found ? R.drawable.btn_checkfreewifi : R.drawable.bt_report);
                    reportButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (found) {
                                FlurryTracker.logEvent("map_findwifi_page_click_check");
                                finish();
                            } else {
                                FlurryTracker.logEvent("map_misswifi_page_click_report");
                                // When the wifi is missing, this opens the support screen and ends
                                // navigation through onRouteClick.
                                UserSupportActivity_.builder(context).start();
                                onRouteClick();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScanResults(final List<ScanResult> scanResults) {
        // The list is processed on the worker thread, so presenter.onScanResults does not run on
        // the main thread.
        childThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                presenter.onScanResults(scanResults);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Logger.d(TAG, "  onMapReady  ");
        this.googleMap = googleMap;
        getMap().setMapType(3);
        // clusterManager must be set before the renderer is created, because the renderer's
        // constructor reads it.
        clusterManager = new ClusterManager<>(context, getMap());
        clusterManager.setRenderer(new WifiClusterRenderer());
        clusterManager.setOnClusterClickListener((ClusterManager.OnClusterClickListener<MapMarkerItem>) this);
        clusterManager.setOnClusterItemClickListener((ClusterManager.OnClusterItemClickListener) this);
        getMap().getUiSettings().setCompassEnabled(false);
        getMap().getUiSettings().setZoomControlsEnabled(false);
        getMap().setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) this);
        // Marker clicks, camera idle and info-window clicks go to the ClusterManager, which routes
        // them to the cluster callbacks below and re-clusters when the camera stops.
        getMap().setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) clusterManager);
        getMap().setOnCameraMoveStartedListener((GoogleMap.OnCameraMoveStartedListener) this);
        getMap().setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) clusterManager);
        getMap().setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) clusterManager);
        getMap().setOnMapClickListener((GoogleMap.OnMapClickListener) this);
        getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Logger.i(TAG, "onMapLoaded");
                // When the map has finished loading, this calls presenter.onPause.
                presenter.onPause();
            }
        });
        // Called last, once the cluster manager and every listener are in place.
        presenter.initialize();
    }

    @Subscribe
    public void responseMyLocation(LocationEvent locationEvent) {
        // Locations that arrive before the map is ready are ignored.
        if (googleMap != null) {
            presenter.onLocationReceived(locationEvent);
        }
    }

    @Subscribe
    public void gpsState(BooleanEvent state) {
        // Only a false flag acts; true does not dismiss an open dialog.
        if (!state.getFlag()) {
            showGpsDialog();
        }
    }

    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiInfoEvent) {
        // The mobile-data prompt is closed only when the connection state is 0.
        if (wifiInfoEvent.getConnectionState() == 0) {
            dismissGprsDialog();
        }
    }

    public void checkNetworkAndLocation() {
        presenter.checkNetworkAvailable();
        presenter.checkLocationReady();
    }

    @Subscribe
    public void gprsChange(GprsChangeEvent event) {
        // The prompt closes once mobile data is connected.
        if (NetworkUtils.isMobileConnected(context)) {
            dismissGprsDialog();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        presenter.onCameraChange(cameraPosition);
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Any start of camera movement switches the radar to state 1 unless navigating.
        Logger.i(TAG, "onCameraChange onCameraMoveStarted i = " + i);
        // This also fires for programmatic moves such as moveCamera, so those moves switch the
        // radar too.
        FlurryTracker.logEvent("map_click_move");
        LogUploader.events.add("B8");
        if (!presenter.isNavigating()) {
            radarView.setState(1);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Map taps are ignored during navigation, so the route panel stays open.
        if (!presenter.isNavigating()) {
            hideAddressPanel(true);
        }
    }

    @Override
    public boolean onClusterClick(Cluster<MapMarkerItem> cluster) {
        // The presenter's result decides whether the click is consumed.
        return presenter.onClusterClick(cluster);
    }

    public boolean onMarkerItemClick(MapMarkerItem wifiMap) {
        return presenter.onMarkerClick(wifiMap);
    }

    @Subscribe
    public void disPlayWifiScanResult(ScanResultsEvent event) {
        // Scan results from the bus tell the presenter whether the destination wifi has been
        // reached.
        presenter.checkWifiAtDestination(event);
    }

    @Override
    public void onBackPressed() {
        // While navigating, the back key ends navigation first. Otherwise it hides the address
        // panel, and only when no panel was showing does it leave the screen.
        if (presenter.isNavigating()) {
            onRouteClick();
        } else {
            if (!hideAddressPanel(true)) {
                super.onBackPressed();
            }
        }
    }
}
