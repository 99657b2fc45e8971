package com.lanrolin.otto.model;

/**
 * A text, e.g. the package name of the app now in front.
 */
public class StringEvent {

    public final String text;

    public StringEvent(String text) {
        this.text = text;
    }
}
