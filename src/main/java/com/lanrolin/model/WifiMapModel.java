/*
 * The list of hotspots the map endpoint returns for a point.
 */
package com.lanrolin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotspots /api/wifi/mapv2 returns around a point.
 */
public class WifiMapModel {

    /**
     * Starts as an empty list, so a model built by its constructor returns an empty list rather
     * than null.
     */
    private List<WifiMaps> wifiMapList = new ArrayList<>();

    public List<WifiMaps> getWifiMapList() {
        return wifiMapList;
    }
}
