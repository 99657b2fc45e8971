/*
 * Base connect screen that hands Otto bus events about Wi-Fi state and scan results to a
 * WifiConnectPresenter, and keeps a merged map of scan results. onCreate builds the presenter with
 * this activity as both context and view, plus the launching intent, so every handler here needs
 * onCreate to have run. Most WifiConnectView callbacks do nothing here; only a failed connection
 * shows a toast.
 */
package com.lanrolin.activities.wificonnect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.otto.model.ScanResultsEvent;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.otto.model.WifiDisabledEvent;
import com.lanrolin.otto.model.ScanResultsMapEvent;
import com.lanrolin.otto.model.WifiStateEvent;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接界面
 */
public class BaseConnectActivity extends BaseActivity implements WifiConnectView {
    public Context context;
    public Map<String, List<ScanResult>> scanResults = new HashMap<String, List<ScanResult>>();
    public WifiConnectPresenter connectPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        connectPresenter = new WifiConnectPresenter(this, this, getIntent());
    }



    @Subscribe
    public void wifiConnectionChange(WifiInfoEvent wifiInfoEvent)
    {
        connectPresenter.onWifiConnectionChange(wifiInfoEvent);
    }

    @Subscribe
    public void detailedStateChange(WifiStateEvent wifiStateEvent)
    {
        connectPresenter.onDetailedStateChange(wifiStateEvent);
    }

    /**
     * Reads the presenter's field directly, so it is valid only after onCreate.
     */
    public int getClickType() {
        return connectPresenter.clickType;
    }

    @Override
    public boolean isCheckingSecurity() {
        return false;
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onAuthenticating() {

    }

    @Override
    public void onObtainingIp() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectFailed() {
        ToastUtil.showToast(this, getString(R.string.unknow_connecting_failed));
    }

    @Override
    public void onPasswordError() {

    }

    @Override
    public void onConnectProgress(int progress) {

    }


    // 更新列表数据
    @Subscribe
    public void disPlayWifiScanResult(ScanResultsEvent scanResultsEvent)
    {
        // The event's contents are not passed on; the presenter refreshes the list itself.
        connectPresenter.refreshScanResults();
    }

    @Subscribe
    public void wifiDisabled(WifiDisabledEvent event)
    {
        Logger.debug(BaseConnectActivity.class.getSimpleName(), "baseconnect   wifidisable   ");
        // Wi-Fi being turned off closes this screen.
        finish();
    }

    @Subscribe
    public void onScanResultsMap(ScanResultsMapEvent event)
    {
        // putAll merges: lists under keys in the event replace earlier ones, and keys absent from
        // the event keep their earlier lists, so the map never shrinks.
        scanResults.putAll(event.getResults());
        Logger.debug("test_18", scanResults.toString());
    }

}
