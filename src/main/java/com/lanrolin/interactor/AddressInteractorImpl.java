/*
 * Reads railway stations from a string-array resource and hands them to a callback. loadStations
 * wraps the parsing in a Runnable posted to a Handler on the calling thread's looper, so it must
 * be called from a thread with a Looper. The callback then runs later on that same thread, not
 * inside the call. parseStations turns each "@"-separated entry into a RailWayStations.
 */
package com.lanrolin.interactor;

import android.content.Context;
import android.os.Handler;

import com.lanrolin.R;
import com.lanrolin.model.RailWayStations;
import com.lanrolin.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddressInteractorImpl implements AddressInteractor {
    private Context context;

    public AddressInteractorImpl(Context context){
        this.context = context;
    }

    @Override
    public void loadStations(final LoadCallback callback) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<RailWayStations> railWayStations = parseStations();
                if(callback != null){
                    // parseStations never returns null, so onEmpty fires when the resource array
                    // is empty or every entry was rejected.
                    if(railWayStations == null || railWayStations.isEmpty()){
                        callback.onEmpty();
                    }else{
                        callback.onStationsLoaded(railWayStations);
                    }
                }
            }
        });
    }

    private List<RailWayStations> parseStations(){
        List<RailWayStations>  stations = new ArrayList<>();
        String data[] = context.getResources().getStringArray(R.array.railways);
        for (String stationString : data){
            // An entry like "A@B" has only two parts, so splited[2] throws and the catch logs and
            // skips just that entry. An entry like "a@b@c@d" keeps a, b and c and ignores the
            // rest.
            try {
                // each entry has the form type@stationName@stationInfo
                String[] splited = stationString.split("@");
                String type = splited[0];
                String stationName = splited[1];
                String stationInfo = splited[2];
                Logger.d("AddressInteractorImpl","type = " + type + "  stationName = " + stationName + " stationInfo =  " + stationInfo);
                stations.add(new RailWayStations(type,stationName,stationInfo));
            } catch (Exception e) {
                Logger.e("AddressInteractorImpl","parse railway stations data wrong");
                Logger.e("AddressInteractorImpl","exception = " + e.toString());
            }
        }
        return stations;
    }

}
