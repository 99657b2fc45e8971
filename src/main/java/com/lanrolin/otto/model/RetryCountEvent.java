package com.lanrolin.otto.model;

/**
 * A connect retry count.
 */
public class RetryCountEvent {

    public final int count;

    public RetryCountEvent(int count) {
        this.count = count;
    }
}
