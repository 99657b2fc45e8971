/*
 * Stand-in for the app's servers (not the real service): its API under /api/..., the endpoints of the
 * two in-house SDKs and the route service. One small HTTP server on a loopback port, started by the
 * tests and by the README's start command. It keeps what it is sent in memory and answers from that
 * store and from the data file it ships. The app and the SDKs reach it only through their settings.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    /** What the analytics SDK uploaded, decrypted. */
    public final JalsaroUploadHandler jalsaroUploads = new JalsaroUploadHandler();
    /** The app's API store: hotspots, constants and what the app sent (reports, feedback, logs). */
    public final ApiStore api;
    /** The captive portals and the probe the app's auto-login reaches through url_debug. */
    public final PortalHandler portal = new PortalHandler();

    /** Binds to the loopback address; port 0 takes any free port. */
    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(workers);
        handle(JalsaroUploadHandler.PATH, jalsaroUploads);
        api = new ApiStore(new java.io.File(ApiStore.DATA_FILE));
        handle("/api/wifi/", new WifiApiHandler(api));
        handle("/api/wifi/vipusage", new VipUsageHandler(api));
        handle("/api/log/", new UploadHandler(api));
        handle("/api/feedback", new UploadHandler(api));
        handle("/api/route", new RouteHandler());
        handle("/files/", new FileHandler(api));
        handle("/generate_204", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                portal.checkConnectivity(exchange);
            }
        });
        handle("/talbenix/", new TalbenixHandler());
        handle(PortalHandler.PATH, portal);
    }

    public void handle(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("stand-in server at " + server.baseUrl());
    }
}
