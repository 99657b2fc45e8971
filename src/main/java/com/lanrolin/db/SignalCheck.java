/*
 * Holds one signal_check row through Lombok accessors. Both Boolean results are boxed, so either
 * may be null as well as true or false.
 */
package com.lanrolin.db;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Row of "signal_check" (SignalCheckDao): the result of the first and the second check of a network.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SignalCheck {
    private Long id;
    private String ssid;
    private String bssid;
    private Boolean isSignalDetected;
    private Boolean isSignalBoosted;
}
