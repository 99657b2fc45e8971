/*
 * Logs in to a captive portal whose landing page holds an HD_SERVICETYPE form, by chaining HTTP
 * calls through the shared httpClient, each started from the previous call's success callback.
 * start probes probeUrl, and a marked page goes to onLoginPage, which reads the Brand field and
 * posts the whole form back. prepareStep then takes one of two paths, chosen by whether brand is
 * empty, and both paths end in startTimeout. onAuthenticate later posts the received code as the
 * password, and a "200" result leads to openSubmitPage and complete. Each step sets currentStep
 * before its request and appends one TimedCode to steps: 0 on success, or a negative code followed
 * by fail.
 */
package com.lanrolin.autoverify;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;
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

public class TataDocomoVerifier extends BaseVerifier {


    /**
     * Value of the page's Brand field, set in onLoginPage and read in prepareStep to pick the
     * path; reset clears it so one run's value cannot steer the next.
     */
    private String brand = "";


    protected TataDocomoVerifier(Context context, JsonArrayCallback callback, String probeUrl, Network network) {
        super(context, callback, probeUrl, network);
    }


    /**
     * start treats a landing page as the login form only if its body contains this text.
     */
    @Override
    protected String getMarker() {
        return "HD_SERVICETYPE";
    }

    @Override
    protected String getRequiredValue() {
        return "1";
    }


    @Override
    protected void start() {
        super.start();

        httpClient.get(probeUrl, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "load page redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                try {
                    // Only the authorities are compared, so a redirect to another path or query on
                    // the probe's own host and port still counts as open and completes the run at
                    // once. If either URL fails to parse, the exception is only logged and the
                    // body is then checked for the marker.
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
                // A page from another host without the marker is not a login form this class
                // understands, so it is recorded as -6 and fails with -10.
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
                Log.i("AutoVerifyBase", "load page Failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                // A failed request and a transport error end the same way as a missing marker.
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
    protected void onLoginPage(String result) {
        // Set before the request so every callback below records its TimedCode under step 2.
        currentStep = 2;
        super.onLoginPage(result);
        try {
            Log.i("AutoVerifyBase", "start resolveHtmlContent");

            // brand is read before the form is posted, so prepareStep, which runs from the success
            // callback, sees this page's value.
            brand = extractFieldValue(result, "Brand");

            HashMap<String, String> map = parseFormFields(result);
            httpClient.post("https://hs.tatadocomo.com/ttsl/home.do", map, true, new RequestCallback() {
                @Override
                public void onSuccess(String redirectUrl, String responseString) {
                    Log.i("AutoVerifyBase", "resolveHtmlContent success,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                    // Any successful reply counts, and its body is not checked before prepareStep
                    // runs.
                    steps.add(new TimedCode(currentStep, 0));
                    prepareStep();
                }

                @Override
                public void onFailure(int statusCode, String redirectUrl, String responseString) {
                    Log.i("AutoVerifyBase", "resolveHtmlContent Failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                    steps.add(new TimedCode(currentStep, -6));
                    fail(-8);
                }

                @Override
                public void onError() {

                    steps.add(new TimedCode(currentStep, -6));
                    fail(-8);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while parsing the page or starting the request fails with -9, kept
            // apart from the -8 used for a failed post.
            steps.add(new TimedCode(currentStep, -6));
            fail(-9);
        }
    }


    // Without a brand the number is registered as a free online user, otherwise it is checked first.
    @Override
    protected void prepareStep() {
        super.prepareStep();
        Map<String, String> map = new HashMap();

        // A page with no Brand field also lands here, because extractFieldValue then returns "".
        if (TextUtils.isEmpty(brand)) {
            currentStep = 3;

            // userName and mobileno both carry username with "91" in front, and firstName and
            // email are sent empty.
            map.put("userName", "91" + username);
            map.put("firstName", "");
            map.put("email", "");
            map.put("mobileno", "91" + username);

            httpClient.post("https://hs.tatadocomo.com/ttsl/registerFreeOnlineUser.do", map, true, new RequestCallback() {
                @Override
                public void onSuccess(String redirectUrl, String responseString) {
                    Log.i("AutoVerifyBase", "sendSmsCode success,redirectUrl:" + redirectUrl + ",responseString:" + responseString);

                    try {
                        JSONObject json = new JSONObject(responseString);

                        if (json.has("resultCode")) {
                            String resultCode = json.getString("resultCode");

                            // Only an exact "200" starts the wait for a code.
                            // "PROFILE_INACTIVE_FREE_OL" is recorded as -5, and any other code, a
                            // missing resultCode or a body that is not JSON falls through to -6
                            // and fail(-1).
                            if (resultCode.equals("200")) {

                                steps.add(new TimedCode(currentStep, 0));
                                startTimeout();
                                return;
                            }
                            if (resultCode.equals("PROFILE_INACTIVE_FREE_OL")) {

                                steps.add(new TimedCode(currentStep, -5));
                                fail(-1);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    steps.add(new TimedCode(currentStep, -6));
                    fail(-1);
                }

                @Override
                public void onFailure(int statusCode, String redirectUrl, String responseString) {
                    Log.i("AutoVerifyBase", "sendSmsCode failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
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
            // With a brand, the number is checked first, and a "200" reply passes its operation
            // value on to sendOtpFreeOl.
            currentStep = 4;
            map.put("mobileno", "91" + username);
            map.put("userName", "91" + username);

            httpClient.post("https://hs.tatadocomo.com/ttsl/checkFWOL.do", map, true, new RequestCallback() {
                @Override
                public void onSuccess(String redirectUrl, String responseString) {
                    Log.i("AutoVerifyBase", "checkFWOL success,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);

                        if (json.has("resultCode")) {
                            String resultCode = json.getString("resultCode");

                            if (resultCode.equals("200")) {

                                steps.add(new TimedCode(currentStep, 0));

                                // getString throws if operation is missing, and the catch then
                                // falls through to fail. By then the 0 entry has already been
                                // added, so steps holds both 0 and -6 for step 4.
                                String operation = json.getString("operation");
                                sendOtpFreeOl(operation);


                                return;
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    steps.add(new TimedCode(currentStep, -6));
                    fail(-1);
                }

                @Override
                public void onFailure(int statusCode, String redirectUrl, String responseString) {
                    Log.i("AutoVerifyBase", "checkFWOL failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);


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
    }

    /**
     * Requests the code on the check path, echoing the operation value from checkFWOL. Only
     * resultCode "202" counts here, not "200", after which startTimeout runs as it does on the
     * registration path.
     */
    private void sendOtpFreeOl(String operation) {
        currentStep = 5;
        Map<String, String> map = new HashMap();
        map.put("mobileno", "91" + username);
        map.put("userName", "91" + username);
        map.put("operation", operation);
        map.put("firstName", "");
        map.put("email", "");

        httpClient.post("https://hs.tatadocomo.com/ttsl/sendOTPFREEOL.do", map, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "sendOTPFREEOL success,redirectUrl:" + redirectUrl + ",responseString:" + responseString);

                try {
                    JSONObject json = new JSONObject(responseString);

                    if (json.has("resultCode")) {
                        String resultCode = json.getString("resultCode");

                        if (resultCode.equals("202")) {

                            steps.add(new TimedCode(currentStep, 0));
                            startTimeout();
                            return;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                steps.add(new TimedCode(currentStep, -6));
                fail(-1);
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "sendOTPFREEOL failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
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
        // Set before super.onAuthenticate and the request, so every entry from this call uses step
        // 6.
        currentStep = 6;

        super.onAuthenticate(result);
        Map<String, String> map = new HashMap();

        map.put("userName", "91" + username);

        // The code goes out as the password, paired with the same "91"-prefixed user name that was
        // used when the code was requested.
        map.put("password", result);

        httpClient.post("https://hs.tatadocomo.com/ttsl/authenticateFWOLUser.do", map, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "verifySmsCode success,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);

                    if (json.has("resultCode")) {
                        String resultCode = json.getString("resultCode");

                        // This uses contains rather than equals, so any resultCode with "200"
                        // inside it succeeds. One containing "471" is recorded as -3, other codes
                        // as -6, and both fail with -3.
                        if (resultCode.contains("200")) {

                            steps.add(new TimedCode(currentStep, 0));
                            openSubmitPage();
                            return;
                        }
                        if (resultCode.contains("471")) {


                            steps.add(new TimedCode(currentStep, -3));
                            fail(-3);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                steps.add(new TimedCode(currentStep, -6));
                fail(-3);
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "verifySmsCode failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);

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

    /**
     * Final GET after authentication: any successful reply completes the run, and failures use -8
     * like the home.do post.
     */
    private void openSubmitPage() {
        currentStep = 7;
        httpClient.get("https://hs.tatadocomo.com/ttsl/alef/onSubmit.html", true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "verifySmsCode success,redirectUrl:" + redirectUrl + ",responseString:" + responseString);

                steps.add(new TimedCode(currentStep, 0));
                complete();

            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "verifySmsCode failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);

                steps.add(new TimedCode(currentStep, -6));
                fail(-8);
            }


            @Override
            public void onError() {

                steps.add(new TimedCode(currentStep, -6));
                fail(-8);
            }
        });
    }


    @Override
    protected void reset() {
        // The base state is reset first, then brand is cleared so the next prepareStep cannot take
        // the check path on a stale value.
        super.reset();
        brand = "";
    }

    // Reads the value of the named form field from the page, or "" if it is missing.
    private String extractFieldValue(String result, String tag) {
        String str = stripWhitespace(result);
        String resultValue = "";
        // The pattern allows no space between the name and value attributes, so it only matches
        // the text after stripWhitespace. For example, name="Brand"value="abc" yields group(0)
        // equal to that same text; removing the prefix and then every quote leaves abc. Only the
        // first match is used, and the tag goes into the pattern unescaped, so a dot in it matches
        // any character.
        Matcher matcher = Pattern.compile("name=\"" + tag + "\"value=\"(.*?)\"").matcher(str);
        if (matcher.find()) {
            resultValue = matcher.group(0).replace("name=\"" + tag + "\"value=\"", "").replace("\"", "");
        }

        if (resultValue.length() <= 0) {
            resultValue = "";
        }
        return resultValue;
    }

    // Collects all name/value pairs of the page's form fields, reporting the user agent as an Android phone.
    private static HashMap<String, String> parseFormFields(String result) {
        HashMap<String, String> results = new HashMap();
        // Unlike extractFieldValue, this works on the raw page and needs exactly one space between
        // the attributes. Each match is split again with separate name and value patterns, and a
        // later field with the same name overwrites an earlier one. For example,
        // name="UserAgent.Type" value="x" is stored as AndroidPhone.
        Matcher matcher = Pattern.compile("name=\"(.*?)\" value=\"(.*?)\"").matcher(result);
        while (matcher.find()) {
            String str = matcher.group(0);
            Matcher matchMatcher = Pattern.compile("name=\"(.*?)\"").matcher(str);

            Matcher valueMatcher = Pattern.compile("value=\"(.*?)\"").matcher(str);
            if (matchMatcher.find() && valueMatcher.find()) {
                String rulename = matchMatcher.group(0);
                String rulevalue = valueMatcher.group(0);
                rulename = rulename.replace("name=\"", "").replace("\"", "");
                rulevalue = rulevalue.replace("value=\"", "").replace("\"", "");
                if (rulename.equals("UserAgent.Type")) {
                    results.put(rulename, "AndroidPhone");
                } else {
                    results.put(rulename, rulevalue);
                }
            }
        }
        return results;
    }


}
