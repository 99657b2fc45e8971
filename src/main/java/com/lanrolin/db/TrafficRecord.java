/*
 * Holds one connected_info row through Lombok accessors. The all-arguments constructor takes id,
 * ssid, bssid, time, count, updateCount in that order.
 */
package com.lanrolin.db;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Row of "connected_info" (CDao): how often a network was connected to on one day.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class TrafficRecord {
    private Long id;
    private String ssid;
    private String bssid;
    private Long time;
    private Long count;
    private Integer updateCount;
}
