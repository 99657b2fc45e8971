/*
 * Signs in to a Joispot portal through a chain of HTTP callbacks. start() probes, onLoginPage()
 * scrapes the form, and prepareStep() either logs in with a saved password or requests an SMS and
 * starts the timeout. onAuthenticate() then logs in with the code the user received. Each step
 * sets currentStep before calling the base method and records a TimedCode of that step and its
 * status; failures end in fail() with -10 for the probe, -1 for the SMS request and -3 for login.
 * loginUrl, fields and savedLogin carry state between the callbacks, and reset() clears loginUrl
 * and savedLogin.
 */
package com.lanrolin.autoverify;

import android.content.Context;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanrolin.autoverify.a.JsonArrayCallback;
import com.lanrolin.autoverify.a.RequestCallback;
import com.lanrolin.autoverify.b.TimedCode;
import com.lanrolin.autoverify.support.PublicWifiPrefs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Joispot hotspots ("joispot" SSIDs, type 5). The probe is redirected to the hotspot's login page,
 * whose form (marked "joister") names the login address and its hidden fields. A password saved for
 * the access point (PublicWifiPrefs, by BSSID) signs in at once; otherwise the number asks for an
 * SMS, which brings a 4-digit verification code or an 8-digit password; a password is saved for the
 * next visit. The portal answers the requests with {"status":0} when they succeed.
 */
public class JoisPortalVerifier extends BaseVerifier {

    // Assigned in the request callbacks: start() runs from the base constructor, before field
    // initializers would.
    private String loginUrl;
    /**
     * Name and value pairs scraped from the form; each request copies them into a new map, so they
     * stay unchanged between requests.
     */
    private Map<String, String> fields;
    /**
     * True when login used the saved password, so refused() knows to erase it.
     */
    private boolean savedLogin;

    protected JoisPortalVerifier(Context context, JsonArrayCallback listener, String username, Network network) {
        super(context, listener, username, network);
    }

    @Override
    protected String getMarker() {
        return "joister";
    }

    @Override
    protected String getRequiredValue() {
        // The scraped form action; "" when the page had none.
        return loginUrl;
    }

    @Override
    protected void start() {
        super.start();
        httpClient.get(probeUrl, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i(TAG, "joispot load page redirectUrl:" + redirectUrl);
                try {
                    // An answer from the probe's own host means the request was not redirected:
                    // the device is already online and completes without a login.
                    if (new URL(redirectUrl).getAuthority().equals(new URL(probeUrl).getAuthority())) {
                        complete();
                        return;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // A page without the marker is not this portal, so the step is recorded as -6 and
                // the run ends with -10.
                if (responseString.contains(getMarker())) {
                    steps.add(new TimedCode(currentStep, 0));
                    onLoginPage(responseString);
                } else {
                    steps.add(new TimedCode(currentStep, -6));
                    fail(-10);
                }
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                steps.add(new TimedCode(currentStep, -6));
                fail(-10);
            }

            @Override
            public void onError() {
                steps.add(new TimedCode(currentStep, -6));
                fail(-10);
            }
        });
    }

    @Override
    protected void onLoginPage(String page) {
        // Set before the base call, which runs on behalf of step 2.
        currentStep = 2;
        super.onLoginPage(page);
        // Takes the first action attribute of the page; the lazy group stops at its closing quote.
        Matcher action = Pattern.compile("action=\"(.*?)\"").matcher(page);
        loginUrl = action.find() ? action.group(1) : "";
        fields = new HashMap<String, String>();
        // For name="token" value="ab" this stores token = ab; a pair matches only when value
        // follows name with nothing but whitespace between them, and a repeated name keeps its
        // last value.
        Matcher field = Pattern.compile("name=\"(.*?)\"\\s*value=\"(.*?)\"").matcher(page);
        while (field.find()) {
            fields.put(field.group(1), field.group(2));
        }
        steps.add(new TimedCode(currentStep, 0));
        prepareStep();
    }

    @Override
    protected void prepareStep() {
        currentStep = 3;
        super.prepareStep();
        // The base step may already have stopped the run.
        if (!isRunning()) {
            return;
        }
        // Keyed by the current BSSID; an empty value means no password is saved, including one
        // cleared by refused().
        String saved = PublicWifiPrefs.getJoispot(context, getBssid());
        if (!TextUtils.isEmpty(saved)) {
            savedLogin = true;
            login(saved);
            return;
        }
        Map<String, String> params = new HashMap<String, String>(fields);
        params.put("mobile", username);
        params.put("action", "otp");
        httpClient.post(loginUrl, params, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                // Whitespace is removed first, so {"status": 0} matches as well.
                if (stripWhitespace(responseString).contains("\"status\":0")) {
                    steps.add(new TimedCode(currentStep, 0));
                    // The run now waits for the SMS code to arrive through onAuthenticate.
                    startTimeout();
                } else {
                    steps.add(new TimedCode(currentStep, -7));
                    fail(-1);
                }
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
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
    protected void onAuthenticate(String code) {
        currentStep = 4;
        super.onAuthenticate(code);
        // An 8-digit password is saved for the next visit to this access point; a 4-digit code is
        // used once.
        if (code.length() == 8) {
            PublicWifiPrefs.saveJoispot(context, getBssid(), code);
        }
        login(code);
    }

    private void login(String password) {
        Map<String, String> params = new HashMap<String, String>(fields);
        params.put("mobile", username);
        params.put("password", password);
        params.put("action", "login");
        httpClient.post(loginUrl, params, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                if (stripWhitespace(responseString).contains("\"status\":0")) {
                    steps.add(new TimedCode(currentStep, 0));
                    complete();
                } else {
                    // -7 means the portal answered without status 0, -6 that the request itself
                    // failed; both end the run with -3.
                    refused(-7);
                }
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                refused(-6);
            }

            @Override
            public void onError() {
                refused(-6);
            }
        });
    }

    /** A refused saved password is dropped, so the next visit asks for a new one. */
    private void refused(int status) {
        if (savedLogin) {
            // Saving "" erases the password, so the next visit requests an SMS.
            PublicWifiPrefs.saveJoispot(context, getBssid(), "");
        }
        steps.add(new TimedCode(currentStep, status));
        fail(-3);
    }

    private String getBssid() {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        // Null when no connection information is available.
        return info == null ? null : info.getBSSID();
    }

    @Override
    protected void reset() {
        super.reset();
        // Reset to "" rather than null, to match what onLoginPage stores when the page has no
        // action.
        loginUrl = "";
        savedLogin = false;
    }
}
