/*
 * Declares the calls the Wi-Fi list page makes on its presenter: lifecycle steps, user actions on
 * rows and menus, list scrolling, activity results, and the Wi-Fi and bus events the page passes
 * on. The event methods take the bus event objects themselves, so the presenter reads their fields
 * directly.
 */
package com.lanrolin.wifilist;

import android.content.Intent;
import android.widget.AbsListView;

import com.lanrolin.interfaces.WifiInfoWindowsStatus.ConnectionState;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.model.WifiMaps;
import com.lanrolin.otto.model.AvailableWifiOtto;
import com.lanrolin.otto.model.ScanResultListEvent;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.StringEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.WifiEnabledEvent;
import com.lanrolin.otto.model.WifiInfoEvent;

/**
 * What the Wi-Fi list page asks of its presenter (WifiListPresenterImpl).
 */
public interface WifiListView {

    /** Builds the header views, hands them to the page and binds the Wi-Fi service. */
    void init();

    void onRefresh();

    /** The Wi-Fi switches: true turns Wi-Fi on, false off. */
    void setWifiEnabled(boolean enable);

    /** The "verify" action of the unverified snackbar. */
    void verifyFromSnackBar(boolean isMatched);

    /** Mobile data changed: true re-checks the networks available a little later. */
    void refreshNetworkState(boolean delayed);

    /** Loads the gift ad into the host's gift dialog. */
    void loadGiftAd();

    /**
     * fromType is an int chosen by the caller; the other overload takes only the row.
     */
    void openWifiConnect(WifiInfoModel wifi, int fromType);

    void openWifiConnect(WifiInfoModel data);

    /** Checks the portal state of the current connection again. */
    void verifyCurrentWifi();

    /** Disconnects the current network. */
    void disconnectWifi();

    /** Forgets the current network. */
    void forgetCurrentWifi();

    /** Offers to share the app from a network's menu. */
    void shareWifi(WifiInfoModel w);

    void onResume();

    void onStart();

    void onStop();

    /** The page pauses. */
    void onPause();

    void onDestroy();

    /**
     * Follows the same fromType pattern as openWifiConnect, for a hotspot of the map.
     */
    void openMap(WifiMaps maps, int fromType);

    /** Opens the virtual Wi-Fi page. */
    void openVirtualWifi();

    /** Searches free Wi-Fi online. */
    void findFreeWifi();

    /** Turns Wi-Fi on. */
    void enableWifi();

    void onWifiItemClick(WifiInfoModel wifiInfoModel);

    /** Opens the free Wi-Fi plan. */
    void openFreeWifiPlan(boolean fromPlan, WifiInfoModel wm);

    void onWifiConnectionChanged(WifiInfoEvent event);

    void refreshFreeWifiInMapIfNeeded();

    /** The foreground app changed (package name in the event's text). */
    void onForegroundAppChanged(StringEvent event);

    /** Back key: true when the verify view used it. */
    boolean onBackPressed();

    void onWifiDisabled(WifiDisabledEvent event);

    void onWifiEnabled(WifiEnabledEvent event);

    /**
     * The parameters are those of AbsListView.OnScrollListener.onScroll, so the page can forward
     * them unchanged.
     */
    void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /**
     * Has the same parameters as Activity.onActivityResult, for forwarding from the host.
     */
    void onActivityResult(int requestCode, int resultCode, Intent returnIntent);

    void selectAvailableWifi(AvailableWifiOtto event, ConnectionState state);

    /**
     * Takes the same event and state as selectAvailableWifi, plus a fromType.
     */
    void connectAvailableWifi(AvailableWifiOtto event, ConnectionState state, int fromType);

    /**
     * ScanResultsEvent is what WifiListInteractorImpl.postRefreshEvent posts on the bus, carrying
     * a copy of the last scan.
     */
    void onScanResults(ScanResultsEvent event);

    void onScanResultList(ScanResultListEvent event);
}
