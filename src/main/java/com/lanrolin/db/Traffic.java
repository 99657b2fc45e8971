/*
 * Holds one traffic_save row through Lombok accessors. The all-arguments constructor takes id,
 * pName, save, date in that order.
 */
package com.lanrolin.db;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Row of "traffic_save" (TrafficDao): traffic saved for one package on one day (date at local midnight).
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Traffic {
    private Long id;
    private String pName;
    private Long save;
    private Date date;
}
