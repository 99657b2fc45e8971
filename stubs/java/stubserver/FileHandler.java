/*
 * Stand-in for the app server's file host and connectivity check (not the real service): serves
 * the files its data file lists under /files/<name> (the speed-test files, the upgrade APK) with
 * the listed size, and answers /generate_204 with 204.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

public class FileHandler implements HttpHandler {

    private final ApiStore store;

    public FileHandler(ApiStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/generate_204")) {
            StubServer.reply(exchange, 204, "");
            return;
        }
        for (JsonElement element : store.files) {
            JsonObject file = element.getAsJsonObject();
            if (path.equals("/files/" + file.get("name").getAsString())) {
                int size = file.get("size").getAsInt();
                store.addServed(exchange.getRemoteAddress().getAddress().getHostAddress(), size);
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, size);
                byte[] chunk = new byte[8192];
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = (byte) (i * 31);
                }
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int left = size; left > 0; left -= chunk.length) {
                        out.write(chunk, 0, Math.min(left, chunk.length));
                    }
                }
                return;
            }
        }
        StubServer.reply(exchange, 404, "");
    }
}
