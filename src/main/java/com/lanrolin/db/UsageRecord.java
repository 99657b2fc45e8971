/*
 * Holds one data_consume row through Lombok accessors. It has Traffic's shape with month in place
 * of date, and takes its constructor arguments in declaration order.
 */
package com.lanrolin.db;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Row of "data_consume" (DataConsumeDao): data consumed by one package in one month (month at its first day).
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UsageRecord {
    private Long id;
    private String pName;
    private Long save;
    private Date month;
}
