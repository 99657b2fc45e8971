package com.lanrolin.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day and month names of the traffic records: a record is named by its day (yyyy-MM-dd) and
 * labelled with its month (yyyy-MM).
 */
public class TimeUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String MONTH = "yyyy-MM";

    public static String formatDate(long time) {
        return new SimpleDateFormat(DAY, Locale.US).format(new Date(time));
    }

    public static String formatMonth(long time) {
        return new SimpleDateFormat(MONTH, Locale.US).format(new Date(time));
    }

    public static String formatRecordName(long time) {
        return formatDate(time);
    }

    public static String formatRecordLabel(long time) {
        return formatMonth(time);
    }

    public static String getDayName(long time) {
        return formatDate(time);
    }

    public static String getDayLabel(long time) {
        return formatMonth(time);
    }

    public static String toDayString(long time) {
        return formatDate(time);
    }

    /**
     * Parses a day name; null when the text is not one.
     */
    public static Date parseDate(String day) {
        try {
            return new SimpleDateFormat(DAY, Locale.US).parse(day);
        } catch (ParseException e) {
            Logger.e("TimeUtils", "not a day: " + day);
            return null;
        }
    }
}
