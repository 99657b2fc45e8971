/*
 * Stand-in for the app server's storage (not the real service): the hotspots with their shared
 * passwords and places, the constants and served files of the data file it ships
 * (stubs/data/api.json), and everything the app sends (reports, feedback, cancels, logs), in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiStore {

    public static final String DATA_FILE = "stubs/data/api.json";

    /** One network the server knows. */
    static class Hotspot {
        String ssid;
        String bssid;
        String capabilities = "";
        final List<String> passwords = new ArrayList<>();
        boolean placed;
        double latitude;
        double longitude;
        int shares;
        int reports;
    }

    final JsonObject constants;
    final JsonArray files;
    private final Map<String, Hotspot> hotspots = new LinkedHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<String> cancels = new ArrayList<>();
    private final Map<String, List<String>> logs = new HashMap<>();
    private int requests;
    /** Bytes of files served per client address, and the part already counted by a VIP usage answer. */
    private final Map<String, long[]> served = new HashMap<>();

    public ApiStore(File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        constants = data.getAsJsonObject("constants");
        files = data.getAsJsonArray("files");
        for (JsonElement element : data.getAsJsonArray("hotspots")) {
            JsonObject item = element.getAsJsonObject();
            Hotspot spot = hotspot(item.get("ssid").getAsString(), item.get("bssid").getAsString());
            spot.capabilities = item.get("capabilities").getAsString();
            for (JsonElement password : item.getAsJsonArray("passwords")) {
                spot.passwords.add(password.getAsString());
            }
            spot.placed = true;
            spot.latitude = item.get("latitude").getAsDouble();
            spot.longitude = item.get("longitude").getAsDouble();
            spot.shares = item.get("shares").getAsInt();
        }
    }

    // ---- for tests and the README's start command ----

    /** The reported networks, each {init, report}. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** The feedback bodies, each {content, contact}. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The cancel requests, each {init, data}. */
    public synchronized List<String> cancels() {
        return new ArrayList<>(cancels);
    }

    /** The decrypted uploads of a log kind: start, apps, event, events, speed, wifi. */
    public synchronized List<String> logs(String kind) {
        List<String> list = logs.get(kind);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** Changes the upgrade offer /api/wifi/constants makes. */
    public synchronized void setUpgrade(int versionCode, int mode, String message) {
        JsonObject upgrade = constants.getAsJsonObject("upgrade");
        upgrade.addProperty("versionCode", versionCode);
        upgrade.addProperty("mode", mode);
        upgrade.addProperty("message", message);
    }

    // ---- for the handlers ----

    static String key(String bssid) {
        return bssid == null ? "" : bssid.trim().toLowerCase();
    }

    static String plainSsid(String ssid) {
        return ssid == null ? "" : ssid.replace("\"", "").trim();
    }

    /** The stored network with this BSSID, created when missing. */
    synchronized Hotspot hotspot(String ssid, String bssid) {
        Hotspot spot = hotspots.get(key(bssid));
        if (spot == null) {
            spot = new Hotspot();
            spot.bssid = key(bssid);
            hotspots.put(spot.bssid, spot);
        }
        spot.ssid = plainSsid(ssid);
        return spot;
    }

    /** The stored network with this BSSID and SSID, or null. */
    synchronized Hotspot find(String ssid, String bssid) {
        Hotspot spot = hotspots.get(key(bssid));
        return spot != null && spot.ssid.equals(plainSsid(ssid)) ? spot : null;
    }

    synchronized boolean remove(String ssid, String bssid) {
        return find(ssid, bssid) != null && hotspots.remove(key(bssid)) != null;
    }

    synchronized List<Hotspot> placedHotspots() {
        List<Hotspot> list = new ArrayList<>();
        for (Hotspot spot : hotspots.values()) {
            if (spot.placed) {
                list.add(spot);
            }
        }
        return list;
    }

    synchronized void addReport(String json) {
        reports.add(json);
    }

    synchronized void addFeedback(String json) {
        feedback.add(json);
    }

    synchronized void addCancel(String json) {
        cancels.add(json);
    }

    synchronized void addLog(String kind, String json) {
        if (!logs.containsKey(kind)) {
            logs.put(kind, new ArrayList<String>());
        }
        logs.get(kind).add(json);
    }

    synchronized void addServed(String address, long bytes) {
        served(address)[0] += bytes;
    }

    /** {bytes since the last call, bytes before it} for this client address. */
    synchronized long[] takeUsage(String address) {
        long[] usage = served(address);
        long[] answer = {usage[0] - usage[1], usage[1]};
        usage[1] = usage[0];
        return answer;
    }

    private long[] served(String address) {
        if (!served.containsKey(address)) {
            served.put(address, new long[2]);
        }
        return served.get(address);
    }

    synchronized String nextRequestId() {
        return "r" + (++requests);
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
