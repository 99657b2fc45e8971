/*
 * Stand-in for the route service the app's map asks for walking routes (not the real service):
 * GET /api/route?origin=lat,lng&destination=lat,lng answers a straight line between the two points
 * in plain JSON: distance, walking duration (1.2 m/s), end address and the encoded polyline.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class RouteHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        double[] from;
        double[] to;
        try {
            Map<String, String> params = ApiHandler.query(exchange);
            from = point(params.get("origin"));
            to = point(params.get("destination"));
        } catch (RuntimeException e) {
            StubServer.reply(exchange, 400, "{\"code\":\"1002\",\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
            return;
        }
        long metres = Math.round(ApiStore.distance(from[0], from[1], to[0], to[1]));
        long seconds = Math.round(metres / 1.2);
        JsonObject leg = new JsonObject();
        leg.add("distance", value(metres < 1000 ? metres + " m"
                : String.format(Locale.US, "%.1f km", metres / 1000.0), metres));
        leg.add("duration", value(Math.max(1, Math.round(seconds / 60.0)) + " min", seconds));
        leg.addProperty("end_address", String.format(Locale.US, "%.5f, %.5f", to[0], to[1]));
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(from) + encodeDelta(from, to));
        JsonObject route = new JsonObject();
        JsonArray legs = new JsonArray();
        legs.add(leg);
        route.add("legs", legs);
        route.add("overview_polyline", polyline);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject json = new JsonObject();
        json.addProperty("code", "1000");
        json.addProperty("status", "OK");
        json.add("routes", routes);
        StubServer.reply(exchange, 200, json.toString());
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static JsonObject value(String text, long value) {
        JsonObject json = new JsonObject();
        json.addProperty("text", text);
        json.addProperty("value", value);
        return json;
    }

    /** The polyline format's first point. */
    private static String encode(double[] point) {
        return encodeDelta(new double[]{0, 0}, point);
    }

    /** The polyline format's step from one point to the next (values in 1e-5 degrees). */
    private static String encodeDelta(double[] from, double[] to) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            long v = Math.round(to[i] * 1e5) - Math.round(from[i] * 1e5);
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            sb.append((char) (v + 63));
        }
        return sb.toString();
    }
}
