/*
 * The answer to the Wi-Fi query. It holds the networks with known passwords, a separate auto list,
 * the per-access-point ranking and a summary of free hotspots nearby.
 */
package com.lanrolin.model.api;

import com.lanrolin.db.MyWifi;

import java.util.List;

/**
 * The answer of /api/wifi/query: networks with known passwords, their ranking and the count of
 * free hotspots around.
 */
public class AvailableWifiModel {

    /**
     * The list fields have no initializer, so a getter returns null whenever the answer left the
     * key out.
     */
    private List<MyWifi> availableWifiList;
    private List<SortWifiList> sortWifiList;
    private List<MyWifi> autoWifiList;
    private WifiMap wifiMap;
    /**
     * The id is passed through as a string and is not interpreted here.
     */
    private String rid;

    public List<MyWifi> getAvailableWifiList() {
        return availableWifiList;
    }

    public List<SortWifiList> getSortWifiList() {
        return sortWifiList;
    }

    public List<MyWifi> getAutoWifiList() {
        return autoWifiList;
    }

    public WifiMap getWifiMap() {
        return wifiMap;
    }

    public String getRid() {
        return rid;
    }

    /** Free hotspots around: how many, and the distance in metres to the nearest. */
    public static class WifiMap {
        /**
         * No setters; both values stay 0 unless the answer supplies them.
         */
        private int count;
        private int dist;

        public int getCount() {
            return count;
        }

        public int getDist() {
            return dist;
        }
    }
}
