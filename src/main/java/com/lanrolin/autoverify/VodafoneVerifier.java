/*
 * Logs in to a captive portal reached through a redirect URL containing switch_url, using a code
 * sent by SMS. start probes probeUrl, follows a marked redirect, takes the portal's protocol and
 * host into baseUrl, then loads that page and passes it to onLoginPage. onLoginPage copies nine
 * form fields into the fields below and posts them to home.do, and on success prepareStep posts
 * the username to request a code and calls startTimeout. onAuthenticate posts the code as the
 * password and completes only if the reply or its redirect mentions nonEapLoginSuccess. Each step
 * sets currentStep and appends one TimedCode to steps.
 */
package com.lanrolin.autoverify;

import android.content.Context;
import android.net.Network;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lanrolin.autoverify.a.JsonArrayCallback;
import com.lanrolin.autoverify.a.RequestCallback;
import com.lanrolin.autoverify.b.TimedCode;
import org.json.JSONException;
import org.json.JSONObject;

public class VodafoneVerifier extends BaseVerifier {

    /**
     * Default until start sees a marked redirect. reset does not restore it, so a later run keeps
     * the last portal host unless a new redirect replaces it.
     */
    private String baseUrl = "http://wifi.live.vodafone.in:8443/";

    /**
     * Form values captured by onLoginPage and sent back unchanged. A field missing from the page
     * stays "", and reset clears them all.
     */
    private String webInCws = "";
    private String partner = "";
    private String userAgentType = "";
    private String switchUrl = "";
    private String apMac = "";
    private String clientMac = "";
    private String wlan = "";
    private String redirect = "";
    private String languageCode = "";


    protected VodafoneVerifier(Context context, JsonArrayCallback callback, String probeUrl, Network network) {
        super(context, callback, probeUrl, network);
    }


    @Override
    protected String getMarker() {
        return "switch_url";
    }

    /**
     * Returns switchUrl, which stays "" until onLoginPage has read the page.
     */
    @Override
    protected String getRequiredValue() {
        return switchUrl;
    }


    @Override
    protected void start() {
        super.start();

        httpClient.get(probeUrl, true, new RequestCallback() {
            @Override
            public void onError() {

                steps.add(new TimedCode(currentStep, -6));
                fail(-1);

            }

            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "load page redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                try {
                    URL urlB = new URL(redirectUrl);
                    URL urlA = new URL(probeUrl);

                    // Not redirected away from the probe host: the network is already open.
                    if (urlB.getAuthority().equals(urlA.getAuthority())) {
                        complete();
                        return;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Here the marker is looked for in the redirect URL first, then again in the body
                // of the page it leads to.
                if (redirectUrl.contains(getMarker())) {
                    // The portal's host becomes the base for all later requests.
                    try {
                        // Keeps only the protocol and authority plus "/", dropping path and query,
                        // so every later endpoint is baseUrl + "vodawip/...". If the redirect
                        // cannot be parsed, baseUrl keeps its previous value.
                        URL url = new URL(redirectUrl);
                        baseUrl = url.getProtocol() + "://" + url.getAuthority() + "/";
                        Log.i("AutoVerifyBase", "baseUrl:" + baseUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // Step 1's entry is recorded before currentStep moves to 2 for the page load.
                    steps.add(new TimedCode(currentStep, 0));
                    currentStep = 2;
                    httpClient.get(redirectUrl, true, new RequestCallback() {
                        @Override
                        public void onSuccess(String redirectUrl, String responseString) {
                            Log.i("AutoVerifyBase", "load page redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                            // A redirect that carries the marker is not enough: the loaded page
                            // must contain it too.
                            if (!responseString.contains(getMarker())) {

                                steps.add(new TimedCode(currentStep, -6));
                                fail(-1);
                                return;
                            }
                            steps.add(new TimedCode(currentStep, 0));
                            onLoginPage(responseString);
                        }

                        @Override
                        public void onFailure(int statusCode, String redirectUrl, String responseString) {
                            Log.i("AutoVerifyBase", "load page Failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                            steps.add(new TimedCode(currentStep, -6));
                            fail(-1);
                        }

                        @Override
                        public void onError() {

                            steps.add(new TimedCode(currentStep, -6));
                            fail(-1);

                        }
                    });
                } else {

                    steps.add(new TimedCode(currentStep, -6));
                    fail(-1);

                }
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "load page Failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                steps.add(new TimedCode(currentStep, -6));
                fail(-1);
            }


        });


    }

    @Override
    protected void onLoginPage(String result) {
        super.onLoginPage(result);
        Log.i("AutoVerifyBase", "start resolveHtmlContent");

        currentStep = 3;

        webInCws = extractFieldValue(result, "webincws");
        partner = extractFieldValue(result, "Partner");
        userAgentType = extractFieldValue(result, "UserAgent.Type");
        switchUrl = extractFieldValue(result, "switch_url");
        apMac = extractFieldValue(result, "ap_mac");
        clientMac = extractFieldValue(result, "client_mac");
        wlan = extractFieldValue(result, "wlan");
        redirect = extractFieldValue(result, "redirect");
        languageCode = extractFieldValue(result, "LanguageCode");


        Map<String, String> map = new HashMap<>();
        map.put("webincws", webInCws);
        map.put("Partner", partner);
        // Sent as AndroidPhone whatever the page held in that field.
        map.put("UserAgent.Type", "AndroidPhone");
        map.put("switch_url", switchUrl);
        map.put("ap_mac", apMac);
        map.put("client_mac", clientMac);
        map.put("wlan", wlan);
        map.put("redirect", redirect);
        map.put("LanguageCode", languageCode);


        httpClient.post(baseUrl + "vodawip/home.do", map, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "resolveHtmlContent success redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                // The reply to home.do is not inspected; any success moves on to prepareStep.
                steps.add(new TimedCode(currentStep, 0));
                prepareStep();
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "resolveHtmlContent Failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                steps.add(new TimedCode(currentStep, -6));
                fail(-1);
            }

            @Override
            public void onError() {

                steps.add(new TimedCode(currentStep, -6));
                fail(-1);
            }
        });
    }


    @Override
    protected void prepareStep() {
        super.prepareStep();
        currentStep = 4;

        Map<String, String> map = new HashMap();

        // username is sent as it is, with no prefix, here and in onAuthenticate.
        map.put("mobileNo", username);

        httpClient.post(baseUrl + "vodawip/gpNonEapSim.do", map, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "sendSmsCode success,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);

                    // Only "404" (recorded as -8) and "900" (recorded as -3) count as refusals.
                    // Any other resultCode, or a JSON object with none at all, is taken as a sent
                    // code and starts the timeout, while a body that is not JSON is recorded as
                    // -7.
                    if (json.has("resultCode")) {
                        String resultCode = json.getString("resultCode");
                        if (resultCode.equals("404")) {


                            steps.add(new TimedCode(currentStep, -8));
                            fail(-1);
                            return;
                        }
                        if (resultCode.equals("900")) {

                            steps.add(new TimedCode(currentStep, -3));
                            fail(-1);
                            return;
                        }
                    }

                    steps.add(new TimedCode(currentStep, 0));
                    startTimeout();

                } catch (JSONException e) {
                    e.printStackTrace();
                    steps.add(new TimedCode(currentStep, -7));
                    fail(-1);
                }

            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "sendSmsCode Failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);

                steps.add(new TimedCode(currentStep, -6));
                fail(-1);

            }

            @Override
            public void onError() {

                steps.add(new TimedCode(currentStep, -6));
                fail(-1);

            }
        });

    }


    @Override
    protected void onAuthenticate(String result) {
        // super.onAuthenticate runs before currentStep becomes 5.
        super.onAuthenticate(result);
        currentStep = 5;

        Map<String, String> map = new HashMap();

        map.put("mobileNo", username);
        map.put("password", result);


        httpClient.post(baseUrl + "vodawip/noneaplogin.do", map, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "verifySmsCode success,redirectUrl:" + redirectUrl + ",responseString:" + responseString);

                // Success is judged by text alone, in either the final URL or the body; the reply
                // is not parsed as JSON.
                if (redirectUrl.contains("nonEapLoginSuccess") || responseString.contains("nonEapLoginSuccess")) {
                    steps.add(new TimedCode(currentStep, 0));
                    complete();
                } else {
                    steps.add(new TimedCode(currentStep, -6));
                    fail(-3);
                }

            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "verifySmsCode Failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                steps.add(new TimedCode(currentStep, -6));
                fail(-3);
            }

            @Override
            public void onError() {

                steps.add(new TimedCode(currentStep, -6));
                fail(-3);
            }
        });
    }

    @Override
    protected void reset() {
        // After the base reset, every captured form value is cleared so a new run starts with
        // empty fields.
        super.reset();
        webInCws = "";
        partner = "";
        userAgentType = "";


        switchUrl = "";
        apMac = "";
        clientMac = "";
        wlan = "";
        redirect = "";
        languageCode = "";
    }

    // Reads the value of the named form field from the page, or "" if it is missing.
    private String extractFieldValue(String result, String tag) {
        String str = stripWhitespace(result);
        String resultValue = "";
        // Same matching as in the Tata verifier: name and value must be adjacent after
        // stripWhitespace. For example, name="wlan"value="7" yields 7, and only the first match is
        // used.
        Matcher matcher = Pattern.compile("name=\"" + tag + "\"value=\"(.*?)\"").matcher(str);
        if (matcher.find()) {
            resultValue = matcher.group(0).replace("name=\"" + tag + "\"value=\"", "").replace("\"", "");
        }

        if (resultValue.length() <= 0) {
            resultValue = "";
        }
        return resultValue;
    }

}
