/*
 * An immutable station record. Its type is the group the station belongs to.
 */
package com.lanrolin.model;

/**
 * A railway station with free Wi-Fi: its group (type), name and description.
 */
public class RailWayStations {

    private final String type;
    private final String stationName;
    private final String stationInfo;

    /**
     * All three values are fixed here; there are no setters.
     */
    public RailWayStations(String type, String stationName, String stationInfo) {
        this.type = type;
        this.stationName = stationName;
        this.stationInfo = stationInfo;
    }

    public String getType() {
        return type;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStationInfo() {
        return stationInfo;
    }
}
