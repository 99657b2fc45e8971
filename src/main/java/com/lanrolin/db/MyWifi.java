/*
 * Holds one my_wifi row through Lombok accessors, plus a hand-written constructor for the stored
 * fields.
 */
package com.lanrolin.db;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Row of "my_wifi" (MyWifiDao): a network with its own password (lp) or the passwords the server
 * shared for it (sp, spsString), both stored encrypted. The server's list arrives in sps, which is
 * not a column.
 */
@Getter
@Setter
@NoArgsConstructor
public class MyWifi {
    private Long id;
    private String bssid;
    private String ssid;
    private String lp;
    private String sp;
    private String brand;
    private Date date;
    private String uid;
    private String capabilities;
    private Integer wifi_id;
    private String rid;
    private String spsString;
    private Integer score;
    /**
     * Not among the constructor's arguments, so it stays null on a row built by that constructor
     * until setSps is called. spsString is the field that goes to storage.
     */
    private List<String> sps;

    /**
     * Takes every field except sps, in declaration order. Keep it in step with the fields when one
     * is added.
     */
    public MyWifi(Long id, String bssid, String ssid, String lp, String sp, String brand, Date date,
                  String uid, String capabilities, Integer wifi_id, String rid, String spsString,
                  Integer score) {
        this.id = id;
        this.bssid = bssid;
        this.ssid = ssid;
        this.lp = lp;
        this.sp = sp;
        this.brand = brand;
        this.date = date;
        this.uid = uid;
        this.capabilities = capabilities;
        this.wifi_id = wifi_id;
        this.rid = rid;
        this.spsString = spsString;
        this.score = score;
    }
}
