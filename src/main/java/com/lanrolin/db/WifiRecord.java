package com.lanrolin.db;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Row of "black_list" (BlackListDao): a blacklisted network; state 1 means listed.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class WifiRecord {
    private Long id;
    private String ssid;
    private String bssid;
    private Integer state;
}
