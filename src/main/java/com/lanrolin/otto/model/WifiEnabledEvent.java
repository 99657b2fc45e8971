package com.lanrolin.otto.model;

/**
 * Wi-Fi was switched on.
 */
public class WifiEnabledEvent {
}
