/*
 * Stand-in for the app server's file host (not the real service): serves the files its data file
 * lists under /files/<name>: the speed-test files and the upgrade APK made up to the listed size,
 * the campaign's image and page from beside the data file.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

public class FileHandler implements HttpHandler {

    private final ApiStore store;

    public FileHandler(ApiStore store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (JsonElement element : store.files) {
            JsonObject file = element.getAsJsonObject();
            String name = file.get("name").getAsString();
            if (path.equals("/files/" + name)) {
                // Without a size, the file itself lies beside the data file.
                byte[] content = file.has("size") ? null
                        : Files.readAllBytes(new File(new File(ApiStore.DATA_FILE).getParentFile(), name).toPath());
                int size = content == null ? file.get("size").getAsInt() : content.length;
                store.addServed(exchange.getRemoteAddress().getAddress().getHostAddress(), size);
                exchange.getResponseHeaders().set("Content-Type",
                        content == null ? "application/octet-stream" : URLConnection.guessContentTypeFromName(name));
                exchange.sendResponseHeaders(200, size);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (content != null) {
                        out.write(content);
                        return;
                    }
                    byte[] chunk = new byte[8192];
                    for (int i = 0; i < chunk.length; i++) {
                        chunk[i] = (byte) (i * 31);
                    }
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
