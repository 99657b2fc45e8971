/*
 * Takes the first leg of the first route from a JSON route answer and copies it into a
 * ShareAppInfo. Any missing required field or parse error gives null.
 */
package com.lanrolin.utils.route;

import com.lanrolin.model.ShareAppInfo;
import com.lanrolin.utils.Logger;

import org.json.JSONObject;

/**
 * Reads the first route of a route-service answer: distance and duration texts, the end address
 * and the encoded polyline, into a ShareAppInfo.
 */
public class RouteParser {

    /** Returns null when the answer holds no route. */
    public static ShareAppInfo parseRoute(String json) {
        try {
            // Only routes[0] and its legs[0] are read, so an empty "routes" or "legs" array throws
            // here and ends in the null return.
            JSONObject route = new JSONObject(json).getJSONArray("routes").getJSONObject(0);
            JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
            ShareAppInfo info = new ShareAppInfo();
            info.setDistanceText(leg.getJSONObject("distance").getString("text"));
            info.setDurationText(leg.getJSONObject("duration").getString("text"));
            // optString makes end_address optional and gives an empty address when it is absent,
            // while the distance, duration and polyline fields are required.
            info.setAddress(leg.optString("end_address"));
            info.setEncodedPolyline(route.getJSONObject("overview_polyline").getString("points"));
            return info;
        } catch (Exception e) {
            Logger.warn("RouteParser", "no route: " + e);
            return null;
        }
    }
}
