/*
 * Contract for starting the station load and detaching the screen from it.
 */
package com.lanrolin.mainpresenter;

/**
 * Loads the railway stations for AddressActivity.
 */
public interface StationPresenter {
    void start();

    /**
     * Drops a delivery that arrives after the screen is gone.
     */
    void stop();
}
