/*
 * Callback that receives the loaded list of railway station entries.
 */
package com.lanrolin.activities.freewifiplan;

import com.lanrolin.model.RailWayStations;

import java.util.List;

public interface RailWayStationsCallback {

	public void onStationsLoaded(List<RailWayStations> stations);

}
