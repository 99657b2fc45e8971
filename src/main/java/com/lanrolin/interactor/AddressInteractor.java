/*
 * Loads railway stations asynchronously and reports to a callback with either a non-empty station
 * list or an empty result.
 */
package com.lanrolin.interactor;

import com.lanrolin.model.RailWayStations;

import java.util.List;

public interface AddressInteractor {
    void loadStations(LoadCallback callback);

    interface LoadCallback {
        void onStationsLoaded(List<RailWayStations> stations);

        void onEmpty();
    }
}
