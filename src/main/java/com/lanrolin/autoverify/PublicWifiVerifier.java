/*
 * Automates a captive-portal login for a public Wi-Fi network that authenticates with a phone
 * number and a texted code, plugging into the BaseVerifier step hooks. start probes probeUrl and,
 * when a portal intercepts the request, builds a portal request from the redirect's MAC and SID
 * parameters. onLoginPage scrapes SESSIONID, QS and CMAC into fields, then prepareStep asks the
 * portal to send the code and starts the base timeout. onAuthenticate later posts the code with QS
 * and CMAC, following a second login form if one comes back. Every error path ends in fail with a
 * negative code.
 */
package com.lanrolin.autoverify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Network;
import android.text.TextUtils;
import android.util.Log;

import com.lanrolin.autoverify.a.JsonArrayCallback;
import com.lanrolin.autoverify.a.RequestCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PublicWifiVerifier extends BaseVerifier {
    /**
     * Session token scraped from the portal page; it is what getRequiredValue reports and is sent
     * as SESSIONID when the code is requested.
     */
    private String sessionId = "";
    /**
     * Value of the page's QS script variable, posted back unchanged when the code is submitted.
     */
    private String qs = "";
    /**
     * MAC taken from the portal page's CMAC parameter. It is distinct from the upper-cased local
     * of the same name in start, which only feeds the portal URL.
     */
    private String cmac = "";

    protected PublicWifiVerifier(Context context, JsonArrayCallback verifyCallback, String url, Network network) {
        super(context, verifyCallback, url, network);
    }

    @Override
    protected String getMarker() {
        // Both the first probe response and the follow-up portal response must contain this text
        // to count as the login page.
        return "SESSIONID";
    }

    @Override
    protected String getRequiredValue() {
        return sessionId;
    }

    // 1. 打开指定的URL
    // 2. 如果被重定向到其他地址，从重定向地址中提取 MAC 后再请求门户页面
    @SuppressLint("DefaultLocale")
    @Override
    protected void start() {
        super.start();
        httpClient.get(probeUrl, true, new RequestCallback() {
            @Override
            public void onError() {
                fail(-1);
            }

            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "redirectUrl:" + redirectUrl + ",load page:" + responseString);
                try {
                    URL url = new URL(redirectUrl);
                    String host = url.getAuthority();
                    // If the final URL has the same host and port as the probe, no portal
                    // intercepted the request, so the network is treated as already online.
                    if (host.equals(new URL(probeUrl).getAuthority())) {
                        complete();
                        return;
                    }
                    Log.i("AutoVerifyBase", "url:" + url);
                    // Only a redirect with a query string gets the extra portal request. Without
                    // one, or when either URL cannot be parsed, control falls through to checking
                    // this response for the marker.
                    int index = redirectUrl.indexOf("?");
                    Log.i("AutoVerifyBase", "index:" + index);
                    if (index > -1) {
                        String se = redirectUrl.substring(index + 1);
                        Log.i("AutoVerifyBase", "se:" + se);
                        String x = "";
                        // The MAC keys are tried in this order and the first one present wins. If
                        // none matches, x stays empty and an empty CMAC is sent.
                        if (se.indexOf("client_MAC") != -1) {
                            x = extractParam(se, "client_MAC");
                        } else if (se.indexOf("client_mac") != -1) {
                            x = extractParam(se, "client_mac");
                        } else if (se.indexOf("usermac") != -1) {
                            x = extractParam(se, "usermac");
                        } else if (se.indexOf("&mac") != -1) {
                            x = extractParam(se, "mac");
                        } else if (se.indexOf("?mac") != -1) {
                            x = extractParam(se, "mac");
                        }
                        Log.i("AutoVerifyBase", "x:" + x);
                        // For example, usermac=ab-cd yields AB-CD here.
                        String cmac = x.toUpperCase();
                        Log.i("AutoVerifyBase", "cmac:" + cmac);
                        // SID is looked up in the whole redirect URL, not just se. If it is
                        // missing, an empty SID is sent.
                        String sessionId = extractParam(redirectUrl, "SID");
                        RequestCallback callback = new RequestCallback() {
                            @Override
                            public void onSuccess(String redirectUrl, String responseString) {
                                Log.i("AutoVerifyBase", "redirect success:" + redirectUrl + ",responseString:" + responseString);
                                if (responseString.contains(getMarker())) {
                                    onLoginPage(responseString);
                                } else {
                                    fail(-1);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                                Log.i("AutoVerifyBase", "redirect failed:" + redirectUrl + ",responseString:" + responseString);
                                fail(-1);
                            }

                            @Override
                            public void onError() {
                                Log.i("AutoVerifyBase", "redirect error");
                                fail(-1);
                            }
                        };

                        // CMAC and SID are put ahead of the complete original query, so the portal
                        // also receives every redirect parameter. Its response must contain the
                        // marker to reach onLoginPage.
                        httpClient.get("http://portal.ffan.com/?CMAC=" + cmac + "&SID="
                                + sessionId + "&" + se, true, callback);
                        return;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Reached when the redirect had no query string or a URL was malformed; the probe
                // response itself is then checked as the login page.
                if (responseString.contains(getMarker())) {
                    onLoginPage(responseString);
                } else {
                    fail(-1);
                }
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                fail(-1);
            }
        });
    }

    @Override
    protected void onLoginPage(String responseString) {
        super.onLoginPage(responseString);
        try {
            // Missing values do not throw, they come back empty. Only an exception from scraping
            // or from prepareStep lands in the catch and fails the run.
            sessionId = extractSessionId(responseString);
            qs = extractQs(responseString);
            cmac = extractCmac(responseString);
            Log.i("AutoVerifyBase", "sessionID:" + sessionId + ",QS:" + qs + ",CMAC:" + cmac);
            prepareStep();
        } catch (Exception e) {
            e.printStackTrace();
            fail(-1);
        }
    }

    @Override
    protected void prepareStep() {
        super.prepareStep();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", username);
        params.put("tid", "2");
        params.put("SESSIONID", sessionId);
        params.put("version", "1");
        httpClient.post("http://portal.ffan.com/getmobilecode", params, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "getGoogleWifiAuthCode responseString = " + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Only a JSON body with status 0 means the code was sent; startTimeout then
                    // starts the base wait for it. Any other status, a missing status, or
                    // unparsable JSON falls through to fail(-1).
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 0) {
                        startTimeout();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fail(-1);
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                fail(-1);
            }

            @Override
            public void onError() {
                fail(-1);
            }
        });
    }

    @Override
    protected void onAuthenticate(final String code) {
        super.onAuthenticate(code);

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", code);
        params.put("QS", qs);
        params.put("CMAC", cmac);

        httpClient.post("http://192.168.0.13/u/", params, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "verify public Wifi responseString = " + responseString);
                // Whitespace is stripped before matching, so a page containing <FORM id="frmLogin"
                // matches. When such a form has a non-empty action, the credentials are
                // resubmitted there. Otherwise a successful POST alone counts as logged in.
                if (stripWhitespace(responseString).contains("FORMid=\"frmLogin\"")) {
                    String formAction = extractFormAction(responseString);
                    if (!TextUtils.isEmpty(formAction)) {
                        submitCredentials(formAction, code);
                        return;
                    }
                }
                complete();
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                // Failures after the code has been received use -3, while earlier stages use -1.
                fail(-3);
            }

            @Override
            public void onError() {
                fail(-3);
            }
        });
    }

    /**
     * Posts the username and code to the action scraped from the second login form. Any successful
     * response completes the run without inspecting the body.
     */
    private void submitCredentials(String url, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("user", username);
        params.put("password", code);
        httpClient.post(url, params, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "verify public Wifi responseString = " + responseString);
                complete();
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                fail(-3);
            }

            @Override
            public void onError() {
                fail(-3);
            }
        });
    }

    @Override
    protected void reset() {
        // Clears the scraped values so a later run cannot send a previous portal's session, QS or
        // MAC.
        super.reset();
        sessionId = "";
        qs = "";
        cmac = "";
    }

    private String extractSessionId(String html) {
        html = stripWhitespace(html);
        String sessionId = "";
        // SESSIONID=<id>&amp;
        Pattern pattern = Pattern.compile("SESSIONID=(.*?)&");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            sessionId = matcher.group(0);
            sessionId = sessionId.replace("SESSIONID=", "");
            sessionId = sessionId.replace("&", "");
            break;
        }
        return (sessionId.length() > 0 ? sessionId : "");
    }

    private String extractQs(String html) {
        html = stripWhitespace(html);
        String qs = "";
        // Stripping whitespace turns var QS = "x1" into varQS="x1", which this pattern takes as
        // x1. Only the first occurrence is used.
        Pattern pattern = Pattern.compile("varQS=\"(.*?)\"");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            qs = matcher.group(0);
            qs = qs.replace("varQS=\"", "");
            qs = qs.replace("\"", "");
            break;
        }
        return (qs.length() > 0 ? qs : "");
    }

    private String extractCmac(String html) {
        html = stripWhitespace(html);
        String cmac = "";
        // Same shape as the session lookup: CMAC=AABB&... yields AABB, and a value with no
        // trailing '&' gives "".
        Pattern pattern = Pattern.compile("CMAC=(.*?)&");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            cmac = matcher.group(0);
            cmac = cmac.replace("CMAC=", "");
            cmac = cmac.replace("&", "");
            break;
        }
        return cmac.length() > 0 ? cmac : "";
    }

    private String extractFormAction(String html) {
        html = stripWhitespace(html);
        //action="http://www.baidu.com:8080/ui/index.php?index=login" method="post"
        String action = "";
        // Takes the first action attribute in the page. With action="/ui/login", this returns
        // /ui/login, which is posted to exactly as written.
        Pattern pattern = Pattern.compile("action=\"(.*?)\"");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            action = matcher.group(0);
            action = action.replace("action=\"", "");
            action = action.replace("\"", "");
            break;
        }
        return action.length() > 0 ? action : "";
    }

    private String extractParam(String html, String param) {
        html = stripWhitespace(html);
        String result = "";
        // The leading \b stops "mac" from matching inside "client_mac", because '_' is a word
        // character and so no word boundary exists there. The value ends at the next '&' or at the
        // end of the input, so "a=1&mac=ab&b=2" with "mac" yields ab.
        Pattern pattern = Pattern.compile("\\b" + param + "=(.*?)(&|$)");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            result = matcher.group(0);
            result = result.replace(param + "=", "");
            result = result.replace("&", "");
            break;
        }
        return (result.length() > 0 ? result : "");
    }
}
