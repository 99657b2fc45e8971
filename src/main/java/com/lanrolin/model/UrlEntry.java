/*
 * A single speed-test download URL, set once at construction.
 */
package com.lanrolin.model;

/**
 * A file the speed test downloads.
 */
public class UrlEntry {

    private String url;

    public UrlEntry(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
