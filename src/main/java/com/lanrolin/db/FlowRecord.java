package com.lanrolin.db;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Row of "flow_monitor" (FlowMonitorDao): one day of traffic; name holds the day key, label the month.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class FlowRecord {
    private Long id;
    private Long start;
    private Long download;
    private Long end;
    private Long upload;
    private String name;
    private String label;
    private Boolean enabled;
}
