package com.lanrolin.otto.model;

/**
 * Asks whoever tracks the location to post a LocationEvent.
 */
public class RequestLocationEvent {
}
