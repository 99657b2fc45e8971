/*
 * Declares the calls a presenter makes on the Wi-Fi list page. These cover switching among the
 * Wi-Fi-off, empty and list pages, showing connection states through the changeState methods, the
 * gift icon animation, search status in two sticky bars, and popups, dialogs and the snack bar.
 * Callers work only through these methods and never touch the widgets. bindViews takes in the info
 * window, footer and sticky header views.
 */
package com.lanrolin.wifilist;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.views.WifiInfoWindowsView;
import com.lanrolin.views.WifiListFooterView;
import com.lanrolin.views.WifiListStickyView;

import java.util.List;
import java.util.Map;

/**
 * What the presenter asks of the Wi-Fi list page (WifiListFragment).
 */
public interface WifiListContractView {

    void changeStateUnConnectFoundAvailableWifi(String ssid);

    void changeStateUnConnectSearch(boolean hasGoogle);

    void showNoWifiView(boolean hasGoogle, boolean noLocation);

    void switchToContactUs();

    void hideNoWifiView();

    void changeStateUnConnectFoundVip(ScanResult data);

    void changeStateConnectNoInternet(String s);

    void changeStateUnConnectNormal(int modelSize);

    void changeStateConnectPublicComplete(WifiInfo data);

    void changeStateConnectComplete(WifiInfo data);

    void startGiftAnimation();

    void stopGiftAnimation();

    int getGiftIconVisibility();

    void hideGiftIcon();

    void changeStateConnectPublicVipComplete(String ssid);

    void refreshState();

    void dismissHoverH5UnlessVip();

    /**
     * ConnectType is nested in WifiListPresenterImpl, so this contract depends on that class.
     */
    void changeStateConnectPublicChecking(String ssid, WifiListPresenterImpl.ConnectType type);

    void changeStateConnectPublicUnVerifyMatched(String ssid, int attemptCount);

    void changeStateConnectPublicUnVerify(String ssid, WifiListPresenterImpl.ConnectType type);

    void showWifiData(int total, List<WifiInfoModel> wifiList, Map<String, List<ScanResult>> levelResults,
                      int count, String server, String token, String ip);

    void setConnectedInternet(boolean connectedInternet);

    /** The page shown while Wi-Fi is off. */
    void showShutPage();

    void scrollListToTop();

    void showAutoVerifyPopup(WifiInfoModel model);

    void dismissAutoVerifyPopup();

    /** The list page. */
    void showListPage();

    void showWifiLoading();

    void hideWifiLoading();

    void setFindVisible(boolean visible);

    void expandConnectedMenu();

    /**
     * Takes the three custom views as parameters rather than creating them.
     */
    void bindViews(WifiInfoWindowsView vWifiInfoWindows, WifiListFooterView footerView, WifiListStickyView headerStickyView);

    void setWifiSwitchChecked(boolean isChecked);

    void showFindFreeLayout(int checkState, int count);

    void hideFindFreeLayout(int checkState, int count);

    /**
     * This method and updateHeaderStickyStatus take the same three arguments in the same order as
     * WifiListStickyView.updateStatus: search state, count found, and whether to bounce the map
     * icon.
     */
    void updateStickyStatus(int checkState, int count, boolean updateMap);

    void updateHeaderStickyStatus(int checkState, int count, boolean updateMap);

    void showGprsDialog(String message);

    void showChangeWifiDialog(String currentSsid, WifiInfoModel model);

    void showSelectVerifyPopup(WifiInfo wifiInfo);

    void dismissSnackBarUnVerify();

    void showFreeWifiAround(int distance, int count);

    void showSharePopup(String ssid, boolean autoShare);

    void showSnackBarAction(WifiInfoModel model);
}
