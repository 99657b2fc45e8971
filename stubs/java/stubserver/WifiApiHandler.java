/*
 * Stand-in for the app server's Wi-Fi API under /api/wifi/ (not the real service): constants and
 * the speed-test file list (signed GETs), password query, hotspot map, sharing cancel, network
 * reports and the upload of the app's Wi-Fi log queue, answered from ApiStore.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;

public class WifiApiHandler extends ApiHandler {
    private static final double AROUND_METRES = 2000;

    public WifiApiHandler(ApiStore store) {
        super(store);
    }

    @Override
    JsonObject answer(HttpExchange exchange, String path) throws Exception {
        switch (path) {
            case "/api/wifi/constants":
                checkSign(exchange);
                return constants(exchange);
            case "/api/wifi/speed2":
                checkSign(exchange);
                return speedFiles(exchange);
            case "/api/wifi/query":
                return queryPasswords(exchange);
            case "/api/wifi/mapv2":
                return map(encryptedBody(exchange).getAsJsonObject());
            case "/api/wifi/cancel":
                return cancel(encryptedBody(exchange).getAsJsonObject());
            case "/api/wifi/report":
                return report(encryptedBody(exchange).getAsJsonObject());
            case "/api/wifi/log":
                return logWifis(encryptedBody(exchange).getAsJsonObject());
            default:
                return null;
        }
    }

    private JsonObject constants(HttpExchange exchange) {
        JsonObject json = code("1000");
        json.addProperty("time", System.currentTimeMillis());
        synchronized (store) {
            json.add("ssidList", store.constants.get("ssidList").deepCopy());
            json.add("okv", store.constants.get("okv"));
            JsonObject campaign = store.constants.getAsJsonObject("activityImage").deepCopy();
            campaign.addProperty("url", fileUrl(exchange, campaign.remove("file").getAsString()));
            json.add("activityImage", campaign);
            json.addProperty("activityUrl", fileUrl(exchange, store.constants.get("activityPage").getAsString()));
            JsonObject upgrade = store.constants.getAsJsonObject("upgrade").deepCopy();
            upgrade.addProperty("url", fileUrl(exchange, upgrade.remove("file").getAsString()));
            json.add("upgrade", upgrade);
        }
        return json;
    }

    /** Where FileHandler serves the named file. */
    private static String fileUrl(HttpExchange exchange, String name) {
        return baseUrl(exchange) + "/files/" + name;
    }

    private JsonObject speedFiles(HttpExchange exchange) {
        JsonArray urls = new JsonArray();
        for (JsonElement element : store.files) {
            JsonObject file = element.getAsJsonObject();
            if (file.get("speed").getAsBoolean()) {
                JsonObject url = new JsonObject();
                url.addProperty("url", fileUrl(exchange, file.get("name").getAsString()));
                urls.add(url);
            }
        }
        JsonObject json = code("1000");
        json.add("urls", urls);
        return json;
    }

    /**
     * The scanned networks come encrypted with the caller's key (X-Key, itself encrypted with the
     * API key); the shared passwords go back encrypted with that key. The scanned networks the
     * store has placed tell where the device is: wifiMap counts the other placed hotspots within
     * AROUND_METRES of there, with the distance to the nearest.
     */
    private JsonObject queryPasswords(HttpExchange exchange) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("X-Key");
        if (header == null) {
            throw new Refused("no key");
        }
        String userKey = decryptOrRefuse(header, ApiCrypto.API_KEY);
        JsonArray scanned = JsonParser.parseString(decryptOrRefuse(StubServer.readBody(exchange), userKey)).getAsJsonArray();
        JsonArray available = new JsonArray();
        JsonArray sorted = new JsonArray();
        JsonArray auto = new JsonArray();
        JsonArray vip = store.constants.getAsJsonArray("ssidList");
        List<ApiStore.Hotspot> seen = new ArrayList<>();
        synchronized (store) {
            for (JsonElement element : scanned) {
                JsonObject item = element.getAsJsonObject();
                String ssid = ApiStore.plainSsid(text(item, "ssid"));
                String bssid = ApiStore.key(text(item, "bssid"));
                JsonObject network = new JsonObject();
                network.addProperty("ssid", ssid);
                network.addProperty("bssid", bssid);
                if (vip.contains(new JsonPrimitive(ssid))) {
                    auto.add(network.deepCopy());
                }
                ApiStore.Hotspot spot = store.find(ssid, bssid);
                if (spot == null) {
                    continue;
                }
                seen.add(spot);
                JsonObject rank = network.deepCopy();
                rank.addProperty("qualityLevel", Math.max(0, spot.shares - spot.reports));
                sorted.add(rank);
                if (!spot.passwords.isEmpty()) {
                    JsonArray sps = new JsonArray();
                    for (String password : spot.passwords) {
                        sps.add(ApiCrypto.encrypt(password, userKey));
                    }
                    network.addProperty("sp", sps.get(0).getAsString());
                    network.add("sps", sps);
                    available.add(network);
                }
            }
        }
        JsonObject json = code("1000");
        json.add("availableWifiList", available);
        json.add("sortWifiList", sorted);
        json.add("autoWifiList", auto);
        json.add("wifiMap", around(seen));
        json.addProperty("rid", store.nextRequestId());
        return json;
    }

    private JsonObject around(List<ApiStore.Hotspot> seen) {
        double latitude = 0, longitude = 0;
        int placed = 0;
        for (ApiStore.Hotspot spot : seen) {
            if (spot.placed) {
                latitude += spot.latitude;
                longitude += spot.longitude;
                placed++;
            }
        }
        int count = 0;
        double nearest = 0;
        if (placed > 0) {
            for (ApiStore.Hotspot spot : placedWithin(latitude / placed, longitude / placed, AROUND_METRES)) {
                if (!seen.contains(spot)) {
                    double distance = ApiStore.distance(latitude / placed, longitude / placed, spot.latitude, spot.longitude);
                    nearest = count == 0 ? distance : Math.min(nearest, distance);
                    count++;
                }
            }
        }
        JsonObject map = new JsonObject();
        map.addProperty("count", count);
        map.addProperty("dist", Math.round(nearest));
        return map;
    }

    /** Placed hotspots within range metres of the point. */
    private List<ApiStore.Hotspot> placedWithin(double latitude, double longitude, double range) {
        List<ApiStore.Hotspot> within = new ArrayList<>();
        for (ApiStore.Hotspot spot : store.placedHotspots()) {
            if (ApiStore.distance(latitude, longitude, spot.latitude, spot.longitude) <= range) {
                within.add(spot);
            }
        }
        return within;
    }

    private JsonObject map(JsonObject request) {
        JsonArray list = new JsonArray();
        for (ApiStore.Hotspot spot : placedWithin(number(request, "latitude"), number(request, "longitude"), number(request, "range"))) {
            JsonObject item = new JsonObject();
            item.addProperty("latitude", spot.latitude);
            item.addProperty("longitude", spot.longitude);
            item.addProperty("ssid", spot.ssid);
            list.add(item);
        }
        JsonObject json = code("1000");
        json.add("wifiMapList", list);
        return json;
    }

    /** The owner withdraws a shared network: it is no longer stored, so no query returns it. */
    private JsonObject cancel(JsonObject envelope) {
        JsonObject data = envelope.getAsJsonObject("data");
        store.addCancel(envelope.toString());
        return code(store.remove(text(data, "ssid"), text(data, "bssid")) ? "1000" : "1003");
    }

    private JsonObject report(JsonObject envelope) {
        JsonArray data = envelope.getAsJsonArray("data");
        if (data.size() == 0) {
            return code("1002");
        }
        for (JsonElement element : data) {
            JsonObject item = element.getAsJsonObject();
            JsonObject report = new JsonObject();
            report.add("init", envelope.get("init"));
            report.add("report", item);
            store.addReport(report.toString());
            synchronized (store) {
                ApiStore.Hotspot spot = store.find(text(item, "ssid"), text(item, "bssid"));
                if (spot != null) {
                    spot.reports++;
                }
            }
        }
        return code("1000");
    }

    /** Rows of the app's Wi-Fi log: a password adds a share, a place moves the hotspot there. */
    private JsonObject logWifis(JsonObject envelope) {
        JsonArray rows = envelope.getAsJsonArray("data");
        store.addLog("wifi", envelope.toString());
        synchronized (store) {
            for (JsonElement element : rows) {
                JsonObject row = element.getAsJsonObject();
                if (text(row, "bssid").isEmpty()) {
                    continue;
                }
                ApiStore.Hotspot spot = store.hotspot(text(row, "ssid"), text(row, "bssid"));
                if (!text(row, "capabilities").isEmpty()) {
                    spot.capabilities = text(row, "capabilities");
                }
                String password = text(row, "password");
                if (!password.isEmpty() && !spot.passwords.contains(password)) {
                    spot.passwords.add(0, password);
                    spot.shares++;
                }
                try {
                    double latitude = number(row, "latitude");
                    double longitude = number(row, "longitude");
                    if (latitude != 0 || longitude != 0) {
                        spot.placed = true;
                        spot.latitude = latitude;
                        spot.longitude = longitude;
                    }
                } catch (RuntimeException noPlace) {
                    // a row without a place keeps the stored one
                }
            }
        }
        return code("1000");
    }
}
