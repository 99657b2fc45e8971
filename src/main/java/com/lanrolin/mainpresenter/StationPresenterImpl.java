/*
 * Connects AddressActivity's callback to AddressInteractorImpl. start asks the interactor for
 * stations, and the interactor answers through the LoadCallback methods on this object. Both
 * answers end in one callback call with a list. stop cuts the link, so the presenter holds the
 * screen's callback only from construction until stop.
 */
package com.lanrolin.mainpresenter;

import android.content.Context;

import com.lanrolin.activities.freewifiplan.RailWayStationsCallback;
import com.lanrolin.interactor.AddressInteractor;
import com.lanrolin.interactor.AddressInteractorImpl;
import com.lanrolin.model.RailWayStations;
import com.lanrolin.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the stations that AddressInteractorImpl reads from R.array.railways to the screen.
 */
public class StationPresenterImpl implements StationPresenter, AddressInteractor.LoadCallback {
    private static final String TAG = "StationPresenterImpl";

    private final AddressInteractor interactor;
    /**
     * Not final, because stop() sets it to null; every delivery checks it before use.
     */
    private RailWayStationsCallback callback;

    public StationPresenterImpl(Context context, RailWayStationsCallback callback) {
        // The interactor is built here from the context and owned by this presenter alone.
        this.interactor = new AddressInteractorImpl(context);
        this.callback = callback;
    }

    @Override
    public void start() {
        // Passes this object as the LoadCallback, so results come back through onStationsLoaded or
        // onEmpty.
        interactor.loadStations(this);
    }

    @Override
    public void stop() {
        callback = null;
    }

    @Override
    public void onStationsLoaded(List<RailWayStations> stations) {
        // A null callback means stop() already ran, and the stations are silently dropped.
        if (callback != null) {
            callback.onStationsLoaded(stations);
        }
    }

    @Override
    public void onEmpty() {
        Logger.d(TAG, "no railway stations");
        // Turns the empty case into an empty list, so the screen always receives a list; the null
        // check in onStationsLoaded still applies.
        onStationsLoaded(new ArrayList<RailWayStations>());
    }
}
