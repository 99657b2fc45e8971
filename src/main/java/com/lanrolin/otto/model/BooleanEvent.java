package com.lanrolin.otto.model;

/**
 * A yes/no state change, e.g. GPS switched on or off.
 */
public class BooleanEvent {

    private final boolean flag;

    public BooleanEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
