/*
 * Declares the data side of the Wi-Fi list page. The presenter hands scans in through setScanData
 * and gets the sorted rows back on DataCallback, then sends the secured rows to queryWifiInfo for
 * shared passwords. The map, VIP usage and scan control calls stand apart, and each answers
 * through its own callback or the event bus. quitWorkThread ends the worker that setScanData
 * relies on.
 */
package com.lanrolin.wifilist;

import android.net.wifi.ScanResult;

import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.utils.http.ReinforcedHttpClient;

import java.util.List;
import java.util.Map;

/**
 * The Wi-Fi list's data: the scan sorted into rows, the free Wi-Fi query, the hotspots around and
 * the VIP allowance.
 */
public interface WifiListInteractor {

    /** Hands the last scan over again (ScanResultsEvent) and asks for a new one. */
    void postRefreshEvent();

    /**
     * Looks the BSSID up, ignoring case, in the list last given to setScanData; gives null for a
     * null BSSID or when nothing matches.
     */
    ScanResult getScanResult(String bssid);

    /** Asks the server for the shared passwords of the secured networks of the list. */
    void queryWifiInfo(List<WifiInfoModel> wifiList, QueryCallback callback);

    /** Sorts the scan into rows on the worker thread. */
    void setScanData(List<ScanResult> scanResults, DataCallback callback);

    /** Free Wi-Fi around the stored location. */
    void loadWifiMap(MapCallback callback);

    /** The allowance of the VIP network, asked over that network; the answer is plain JSON. */
    void updateVipDatausage(ReinforcedHttpClient.ResponseCallback callback);

    /**
     * Only stops postRefreshEvent from starting new scans; resumeScan lifts it.
     */
    void pauseScan();

    /** Turns Wi-Fi on and scans again. */
    void resumeScan();

    void quitWorkThread();

    interface QueryCallback {
        /** The decoded answer and the key the passwords in it are encrypted with. */
        void onSuccess(String responseString, String requestParams);

        /** An HTTP status or server code; NOTHING_TO_QUERY when no network needed asking. */
        void onError(int statusCode);
    }

    /**
     * Both methods are called on the interactor's worker thread, not on the main thread.
     */
    interface DataCallback {
        /**
         * filtered: one row per SSID, the connected one first, then the available ones, then the
         * rest; available: those joinable without asking anyone (not the connected one); vip: the
         * open VIP networks; groupedBySsid: every result by SSID; autoTipSsid: the row that gets the
         * auto-verify tip, or "".
         */
        void onDataReady(List<WifiInfoModel> filtered, List<WifiInfoModel> available, List<WifiInfoModel> vip,
                         Map<String, List<ScanResult>> groupedBySsid, String autoTipSsid);

        /**
         * Called when no scan result has a non-empty SSID.
         */
        void onNoData();
    }

    interface MapCallback {
        /** Metres to the nearest hotspot and how many are around. */
        void onResult(int dist, int count);

        /** NO_LOCATION when no location is known yet (retry later), else an HTTP status or code. */
        void onError(int errorCode);
    }

    int NOTHING_TO_QUERY = 11111;
    /**
     * Also given when the stored coordinates don't parse or are both zero.
     */
    int NO_LOCATION = -3;
}
