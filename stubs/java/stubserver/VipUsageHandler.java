/*
 * Stand-in for the data allowance of the app's VIP networks (not the real service):
 * GET /api/wifi/vipusage?ssid=..&mac=.. answers in plain JSON the allowance (maxflow) and what this
 * device used through the server (the bytes of files it served to the device's address): current
 * since the previous answer, last before it. A device without a MAC gets one made from its address.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public class VipUsageHandler implements HttpHandler {

    private final ApiStore store;

    public VipUsageHandler(ApiStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = ApiHandler.query(exchange);
        String ssid = ApiStore.plainSsid(params.get("ssid"));
        if (!store.constants.getAsJsonArray("ssidList").contains(new JsonPrimitive(ssid))) {
            StubServer.reply(exchange, 200, ApiHandler.code("1003").toString());
            return;
        }
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        String mac = params.get("mac");
        if (mac == null || mac.isEmpty()) {
            int hash = address.hashCode();
            mac = String.format("02:00:%02x:%02x:%02x:%02x", hash >>> 24, (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff);
        }
        long[] usage = store.takeUsage(address);
        JsonObject user = new JsonObject();
        user.addProperty("current_bytes", String.valueOf(usage[0]));
        user.addProperty("last_bytes", String.valueOf(usage[1]));
        user.addProperty("mac", mac);
        JsonObject json = ApiHandler.code("1000");
        json.addProperty("maxflow", store.constants.get("vipMaxflow").getAsString());
        json.add("userinfo", user);
        StubServer.reply(exchange, 200, json.toString());
    }
}
