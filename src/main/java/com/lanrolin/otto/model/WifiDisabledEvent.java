package com.lanrolin.otto.model;

/**
 * Wi-Fi was switched off.
 */
public class WifiDisabledEvent {
}
