/*
 * Holds one log_wifi row through Lombok-generated accessors. The all-arguments constructor takes
 * the fields in declaration order, so moving a field changes every positional call.
 */
package com.lanrolin.db;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Row of "log_wifi" (LogWifiDao): a network seen by a scan, queued for upload until isUpload is true.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class LogWifi {
    private Long id;
    private String ssid;
    private String bssid;
    private String capabilities;
    private Long timestamp;
    private Integer level;
    private String longitude;
    private String latitude;
    private String eip;
    private String password;
    private String brand;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean isUpload;
    private Integer channel;
}
