/*
 * Stand-in for the talbenix ad SDK's server (not the real service). It keeps, in memory, the ad config
 * it is sent and the SDK's error reports:
 *   POST /talbenix/config  form body name=value&...: fan_* names are cache settings (integers), any
 *                          other name is an app placement id whose value is its Audience Network id.
 *   GET  /talbenix/config?placement=P  {"placement":P,"fb_placement_id":...,"fan_...":n,...}; 404 for
 *                          an unknown placement.
 *   POST /talbenix/error   stores the report text;  GET /talbenix/error  lists the stored reports.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TalbenixHandler implements HttpHandler {
    private final Map<String, String> placements = new ConcurrentHashMap<>();
    private final Map<String, Integer> settings = new ConcurrentHashMap<>();
    private final List<String> errors = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (path.equals("/talbenix/config")) {
            if (post) {
                for (Map.Entry<String, String> e : parse(StubServer.readBody(exchange)).entrySet()) {
                    if (e.getKey().startsWith("fan_")) {
                        try {
                            settings.put(e.getKey(), Integer.valueOf(e.getValue()));
                        } catch (NumberFormatException ex) {
                            StubServer.reply(exchange, 400, "not an integer: " + e.getKey());
                            return;
                        }
                    } else {
                        placements.put(e.getKey(), e.getValue());
                    }
                }
                StubServer.reply(exchange, 200, "");
                return;
            }
            String placement = parse(exchange.getRequestURI().getRawQuery()).get("placement");
            String fbId = placement == null ? null : placements.get(placement);
            if (fbId == null) {
                StubServer.reply(exchange, 404, "");
                return;
            }
            StringBuilder json = new StringBuilder("{\"placement\":\"").append(escape(placement))
                    .append("\",\"fb_placement_id\":\"").append(escape(fbId)).append('"');
            for (Map.Entry<String, Integer> e : settings.entrySet()) {
                json.append(",\"").append(escape(e.getKey())).append("\":").append(e.getValue());
            }
            StubServer.reply(exchange, 200, json.append('}').toString());
        } else if (path.equals("/talbenix/error")) {
            if (post) {
                errors.add(StubServer.readBody(exchange));
                StubServer.reply(exchange, 200, "");
            } else {
                StubServer.reply(exchange, 200, String.join("\n----\n", errors));
            }
        } else {
            StubServer.reply(exchange, 404, "");
        }
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
