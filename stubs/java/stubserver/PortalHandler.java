/*
 * Stand-in for the captive portals of public Wi-Fi and the connectivity probe (not the real
 * services): the hosts the app's auto-login verifiers (com.lanrolin.autoverify) talk to. The app
 * reaches it only through the url_debug setting: its portal HTTP client sends every URL here as
 * /portal/<host[:port]>/<path>?<query>. The device is on one hotspot at a time (join); until its
 * user has signed in, the probe and the app's own connectivity check (/generate_204) are
 * redirected to that hotspot's login page. Each login sends a one-time code by SMS to the number
 * it was given (the outbox: lastSms), checks the code it gets back and refuses a wrong one.
 * Hotspot types: ozone, rzone, railwire, ffan, tatadocomo, vodafone, joispot.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PortalHandler implements HttpHandler {
    public static final String PATH = "/portal/";
    private static final String MAC = "02:00:00:00:00:00";
    private static final String AP = "AA-BB-CC-00-11-22";
    private static final String UAM = "10.1.0.1:3990";
    private static final String CORNETTO = "http://10.80.0.10/cornetto.web.admin/uam/20/";

    private final Random random = new Random();
    private final List<String> outbox = new ArrayList<String>();
    private String hotspot;
    private boolean online;
    private String phone;
    private String code;
    private String session;
    private String challenge;
    private String token;

    /** The device joins a hotspot of this type (null: a network with open internet). */
    public synchronized void join(String type) {
        hotspot = type;
        online = false;
        phone = code = token = null;
        session = Integer.toHexString(random.nextInt());
        challenge = Long.toHexString(random.nextLong());
    }

    public synchronized boolean isOnline() {
        return hotspot == null || online;
    }

    /** The text of the last SMS a portal sent, or null. */
    public synchronized String lastSms() {
        return outbox.isEmpty() ? null : outbox.get(outbox.size() - 1);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getRawPath().substring(PATH.length());
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "/" : rest.substring(slash);
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(StubServer.readBody(exchange), params);
        synchronized (this) {
            answer(exchange, host, path, params);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void answer(HttpExchange ex, String host, String path, Map<String, String> p) throws IOException {
        switch (host) {
            case "10.80.0.10":
                cornetto(ex, path, p);
                break;
            case UAM:
                uam(ex, path, p);
                break;
            case "wifilogin.google.com":
                railwire(ex, path, p);
                break;
            case "portal.ffan.com":
            case "192.168.0.13":
                ffan(ex, path, p);
                break;
            case "hs.tatadocomo.com":
                tataDocomo(ex, path, p);
                break;
            case "wifi.live.vodafone.in:8443":
                vodafone(ex, path, p);
                break;
            case "10.5.50.1":
                joispot(ex, path, p);
                break;
            default:
                probe(ex);
                break;
        }
    }

    /** The app's connectivity check (/generate_204): 204 once signed in, else as any other host. */
    public synchronized void checkConnectivity(HttpExchange ex) throws IOException {
        if (isOnline()) {
            StubServer.reply(ex, 204, "");
        } else {
            probe(ex);
        }
    }

    /** Any other host is the internet: reached once signed in, else the hotspot's login page. */
    private void probe(HttpExchange ex) throws IOException {
        if (isOnline()) {
            StubServer.reply(ex, 200, "<html>online</html>");
            return;
        }
        String chilli = "res=notyet&uamip=10.1.0.1&uamport=3990&challenge=" + challenge + "&called=" + AP
                + "&mac=" + MAC + "&ip=10.1.0.5&nasid=" + hotspot + "&sessionid=" + session
                + "&userurl=http%3A%2F%2Fwww.google.cn%2F&";
        switch (hotspot) {
            case "ozone":
                redirect(ex, CORNETTO + "?" + chilli);
                break;
            case "rzone":
                redirect(ex, CORNETTO + "?loginurl=http%3A%2F%2F10.80.0.10%2F&" + chilli);
                break;
            case "railwire":
                redirect(ex, "https://wifilogin.google.com/chuchu/?ap_id=RAILWIRE01");
                break;
            case "ffan":
                redirect(ex, "http://portal.ffan.com/?client_mac=" + MAC + "&SID=" + session + "&ssid=ffan&");
                break;
            case "tatadocomo":
                redirect(ex, "https://hs.tatadocomo.com/ttsl/index.do");
                break;
            case "vodafone":
                redirect(ex, "http://wifi.live.vodafone.in:8443/vodawip/index.do?switch_url=http://1.1.1.1/login.html&ap_mac="
                        + AP + "&client_mac=" + MAC + "&wlan=VodafoneWiFi&");
                break;
            default:
                redirect(ex, "http://10.5.50.1/login?mac=" + MAC + "&");
                break;
        }
    }

    /** Ozone (OTP checked by password.php, then a UAM logon) and Rzone (OTP posted back). */
    private void cornetto(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.endsWith("password.php")) {
            if (matches(p.get("username"), p.get("password")) && challenge.equals(p.get("challenge"))) {
                token = Long.toHexString(random.nextLong());
                StubServer.reply(ex, 200, "({\"response\":\"" + token + "\"})");
            } else {
                StubServer.reply(ex, 403, "wrong password");
            }
        } else if ("profile".equals(p.get("mod"))) {
            StubServer.reply(ex, 200, online ? "<p>You have been successfully logged in.</p>" : "<p>Please sign in</p>");
        } else if ("proceed".equals(p.get("mod"))) {
            sendCode(p.get("username"), 6, hotspot.equals("rzone") ? "Rzone WiFi OTP: %s" : "Your Ozone WiFi OTP is %s");
            StubServer.reply(ex, 200, "<p>An OTP was sent to your phone.</p><a href=\"#\">Click to resend OTP</a>");
        } else if ("complimentory".equals(p.get("mod"))) {
            login(ex, matches(p.get("username"), p.get("password")), "<p>Welcome</p>", null);
        } else {
            StubServer.reply(ex, 200, "<form method=\"post\"><input name=\"username\"></form>");
        }
    }

    private void uam(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/json/logon") && token != null && token.equals(p.get("response"))) {
            online = true;
        }
        StubServer.reply(ex, 200, "({\"clientState\":" + (online ? 1 : 0) + ",\"challenge\":\"" + challenge + "\"})");
    }

    private void railwire(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/chuchu/submit")) {
            sendCode(p.get("msisdn"), 4, "Your RailWire Wi-Fi code is %s");
            StubServer.reply(ex, 200, "<a href=\"/codeentry?kyc_event_id=" + session + "&ap_id=RAILWIRE01\">Enter code</a>");
        } else if (path.equals("/codeentry/submit")) {
            login(ex, matches(p.get("msisdn"), p.get("accesscode")) && session.equals(p.get("kyc_event_id")),
                    "<h1>You're online!</h1>", null);
        } else {
            StubServer.reply(ex, 200, "<p>RECEIVE SMS</p><form><input type=\"hidden\" name=\"class\" value=\"railwire\">"
                    + "<input type=\"hidden\" name=\"ap_id\" value=\"RAILWIRE01\"></form>");
        }
    }

    private void ffan(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/getmobilecode")) {
            if (session.equals(p.get("SESSIONID"))) {
                sendCode(p.get("mobile"), 6, "【飞凡】您的验证码是%s");
                StubServer.reply(ex, 200, "{\"status\":0}");
            } else {
                StubServer.reply(ex, 200, "{\"status\":1}");
            }
        } else if (path.equals("/u/")) {
            login(ex, matches(p.get("username"), p.get("password")) && session.equals(p.get("QS")), "<p>ok</p>", null);
        } else {
            StubServer.reply(ex, 200, "<a href=\"/?SESSIONID=" + session + "&CMAC=" + p.get("CMAC") + "&\">go</a>"
                    + "<script>var QS=\"" + session + "\";</script>");
        }
    }

    private void tataDocomo(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/ttsl/registerFreeOnlineUser.do")) {
            sendCode(p.get("mobileno"), 4, "Dear customer, your TataDocomo Wi-Fi password is %s");
            StubServer.reply(ex, 200, "{\"resultCode\":\"200\"}");
        } else if (path.equals("/ttsl/authenticateFWOLUser.do")) {
            login(ex, matches(p.get("userName"), p.get("password")), "{\"resultCode\":\"200\"}", "{\"resultCode\":\"471\"}");
        } else if (path.equals("/ttsl/index.do")) {
            StubServer.reply(ex, 200, "<form><input type=\"hidden\" name=\"HD_SERVICETYPE\" value=\"FWOL\">"
                    + "<input type=\"hidden\" name=\"UserAgent.Type\" value=\"Desktop\"></form>");
        } else {
            StubServer.reply(ex, 200, "<p>ok</p>");
        }
    }

    private void vodafone(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/vodawip/gpNonEapSim.do")) {
            sendCode(p.get("mobileNo"), 6, "Your Vodafone WiFi password is %s valid for 24 hours");
            StubServer.reply(ex, 200, "{\"resultCode\":\"200\"}");
        } else if (path.equals("/vodawip/noneaplogin.do")) {
            login(ex, matches(p.get("mobileNo"), p.get("password")), "nonEapLoginSuccess", "nonEapLoginFailure");
        } else if (path.equals("/vodawip/index.do")) {
            StringBuilder form = new StringBuilder("<form>");
            String[][] fields = {{"webincws", "1"}, {"Partner", "VF"}, {"UserAgent.Type", ""}, {"switch_url", p.get("switch_url")},
                    {"ap_mac", p.get("ap_mac")}, {"client_mac", p.get("client_mac")}, {"wlan", p.get("wlan")},
                    {"redirect", "www.google.cn"}, {"LanguageCode", "en"}};
            for (String[] field : fields) {
                form.append("<input type=\"hidden\" name=\"").append(field[0]).append("\" value=\"").append(field[1]).append("\">");
            }
            StubServer.reply(ex, 200, form.append("</form>").toString());
        } else {
            StubServer.reply(ex, 200, "<p>ok</p>");
        }
    }

    private void joispot(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if ("otp".equals(p.get("action"))) {
            sendCode(p.get("mobile"), 8, "Your Joister Wi-Fi password is %s");
            StubServer.reply(ex, 200, "{\"status\":0}");
        } else if ("login".equals(p.get("action"))) {
            login(ex, matches(p.get("mobile"), p.get("password")), "{\"status\":0}", "{\"status\":1}");
        } else {
            StubServer.reply(ex, 200, "<p>joister Wi-Fi</p><form action=\"http://10.5.50.1/login\" method=\"post\">"
                    + "<input type=\"hidden\" name=\"mac\" value=\"" + p.get("mac") + "\"></form>");
        }
    }

    /** A new code of the given length for the number, sent to it by SMS. */
    private void sendCode(String number, int length, String text) {
        phone = number;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < length; i++) {
            digits.append(random.nextInt(10));
        }
        code = digits.toString();
        outbox.add(String.format(text, code));
    }

    private boolean matches(String number, String given) {
        return code != null && phone != null && phone.equals(number) && code.equals(given);
    }

    /** A refused login answers 403, or 200 with the refusal when the portal has one. */
    private void login(HttpExchange ex, boolean ok, String welcome, String refusal) throws IOException {
        if (ok) {
            online = true;
            StubServer.reply(ex, 200, welcome);
        } else if (refusal != null) {
            StubServer.reply(ex, 200, refusal);
        } else {
            StubServer.reply(ex, 403, "wrong code");
        }
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        StubServer.reply(ex, 302, "");
    }
}
