/*
 * Stand-in for the upload endpoint of the in-house analytics SDK (jalsaro.sdk.global): takes the
 * reports its DataUploader posts under /jalsaro/<report>, decrypts each body with the key seed sent
 * in the "Contents-Type" header, and keeps the plain JSON per path for readers (tests).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JalsaroUploadHandler implements HttpHandler {

    public static final String PATH = "/jalsaro/";
    private final Map<String, List<String>> records = new HashMap<>();

    /** The decrypted reports received on a path, e.g. "/jalsaro/session", oldest first. */
    public synchronized List<String> records(String path) {
        List<String> list = records.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.reply(exchange, 405, "");
            return;
        }
        String plain;
        try {
            plain = decrypt(exchange.getRequestHeaders().getFirst("Contents-Type"), StubServer.readBody(exchange));
        } catch (Exception e) {
            StubServer.reply(exchange, 400, e.toString());
            return;
        }
        synchronized (this) {
            String path = exchange.getRequestURI().getPath();
            if (!records.containsKey(path)) {
                records.put(path, new ArrayList<String>());
            }
            records.get(path).add(plain);
        }
        StubServer.reply(exchange, 200, "");
    }

    /** AES/CBC without padding; key and IV are the first 16 upper-case hex digits of MD5(seed). */
    static String decrypt(String seed, String body) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
        byte[] key = String.format("%032X", new BigInteger(1, md5)).substring(0, 16).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        byte[] out = cipher.doFinal(Base64.getMimeDecoder().decode(body));
        int n = out.length;
        while (n > 0 && out[n - 1] == 0) {
            n--;
        }
        return new String(out, 0, n, StandardCharsets.UTF_8);
    }
}
