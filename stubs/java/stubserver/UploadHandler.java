/*
 * Stand-in for the app server's collecting endpoints (not the real service): the app's logs under
 * /api/log/<kind> (start, apps, event, events, speed; encrypted JSON) and /api/feedback (a form
 * field "body" holding {content, contact}). Everything is kept in ApiStore.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;

public class UploadHandler extends ApiHandler {

    public UploadHandler(ApiStore store) {
        super(store);
    }

    @Override
    JsonObject answer(HttpExchange exchange, String path) throws Exception {
        if (path.equals("/api/feedback")) {
            for (String pair : StubServer.readBody(exchange).split("&")) {
                if (pair.startsWith("body=")) {
                    String body = URLDecoder.decode(pair.substring(5), "UTF-8");
                    store.addFeedback(JsonParser.parseString(body).getAsJsonObject().toString());
                    return code("1000");
                }
            }
            return code("1002");
        }
        if (path.startsWith("/api/log/") && path.length() > "/api/log/".length()) {
            store.addLog(path.substring("/api/log/".length()), encryptedBody(exchange).toString());
            return code("1000");
        }
        return null;
    }
}
