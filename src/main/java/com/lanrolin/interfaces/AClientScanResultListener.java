/*
 * Declares a single callback that gets the connected clients as one ArrayList of ClientInfo.
 */
package com.lanrolin.interfaces;

import com.lanrolin.model.hotspot.ClientInfo;

import java.util.ArrayList;

/**
 * Receives the devices connected to the hotspot.
 */
public interface AClientScanResultListener {
    void onWifiListLoaded(ArrayList<ClientInfo> clientList);
}
