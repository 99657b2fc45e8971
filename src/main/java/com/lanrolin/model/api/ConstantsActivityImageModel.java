/*
 * Read-only data for the campaign image, with its source URL and its width and height in dp.
 */
package com.lanrolin.model.api;

/**
 * The campaign image shown on the main screen: its URL and size in dp.
 */
public class ConstantsActivityImageModel {

    private String url;
    /**
     * Dimensions are dp as received; the screen must convert them to pixels before sizing a view.
     */
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
