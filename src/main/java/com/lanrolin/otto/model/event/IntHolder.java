package com.lanrolin.otto.model.event;

/**
 * An int posted on the bus, e.g. the VPN state (0 stopped, 1 running).
 */
public class IntHolder {

    private final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
