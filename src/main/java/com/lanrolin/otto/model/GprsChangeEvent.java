package com.lanrolin.otto.model;

/**
 * The mobile data setting changed.
 */
public class GprsChangeEvent {
}
