/*
 * Keeps two app-wide statics: a mutable foreground flag and a fixed table of three-letter English
 * month abbreviations.
 */
package com.lanrolin.utils;

/**
 * App-wide state shared between screens.
 */
public class AppState {

    /** True while one of the app's activities is in front. */
    public static boolean foreground = false;

    public static final String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
}
