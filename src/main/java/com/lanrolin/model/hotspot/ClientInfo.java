package com.lanrolin.model.hotspot;

/**
 * A device connected to the hotspot, read from the ARP table.
 */
public class ClientInfo {

    private final String ipAddr;
    private final String hwAddr;
    private final String device;
    private final boolean reachable;

    public ClientInfo(String ipAddr, String hwAddr, String device, boolean reachable) {
        this.ipAddr = ipAddr;
        this.hwAddr = hwAddr;
        this.device = device;
        this.reachable = reachable;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getHwAddr() {
        return hwAddr;
    }

    public String getDevice() {
        return device;
    }

    public boolean isReachable() {
        return reachable;
    }
}
