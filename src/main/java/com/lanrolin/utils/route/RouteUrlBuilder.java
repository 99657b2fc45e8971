/*
 * Builds the walking-route request URL by appending both coordinates as "lat,lng" pairs to the
 * configured route URL; for example, origin (1.5, 2.0) becomes "origin=1.5,2.0".
 */
package com.lanrolin.utils.route;

import com.google.android.gms.maps.model.LatLng;
import com.lanrolin.utils.ApiConfig;

/**
 * The walking-route request to the route service of the app's server (ApiConfig.ServerUrls.routeUrl).
 */
public class RouteUrlBuilder {

    public static String buildRouteUrl(LatLng origin, LatLng dest) {
        return ApiConfig.ServerUrls.routeUrl + "?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + dest.latitude + "," + dest.longitude + "&mode=walking";
    }
}
