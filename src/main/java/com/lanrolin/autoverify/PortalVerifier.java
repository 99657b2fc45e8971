/*
 * Logs into a captive portal by following the redirect it returns for a probe request and then
 * submitting its forms and UAM requests. start decides the path from the decoded redirect URL,
 * which becomes loginUrl. If the URL has no "loginurl", the one-pass chain runs: submitProceed,
 * then handleOtpPage, then submitPassword, then submitChallengeResponse, then checkLoginSuccess.
 * If the OTP has to come by SMS, that chain pauses at step 7 and resumes through onAuthenticate.
 * If the URL has "loginurl", onLoginPage and prepareStep ask for an SMS code. onAuthenticate then
 * posts the login form and goes to checkLoginSuccess. Each request outcome adds a TimedCode at
 * currentStep, 0 for success and negative for failure. Every failure ends in fail with an error
 * code.
 */
package com.lanrolin.autoverify;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;
import android.util.Log;

import com.lanrolin.autoverify.a.JsonArrayCallback;
import com.lanrolin.autoverify.a.RequestCallback;
import com.lanrolin.autoverify.b.TimedCode;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalVerifier extends BaseVerifier {

    /**
     * Default portal root, replaced in start with the protocol and authority of the redirect URL.
     */
    private String portalRootUrl = "http://10.80.0.10/";
    /**
     * Directory of the redirect path, with a trailing slash; relative OTP redirects and the
     * profile check are resolved against it.
     */
    private String portalBaseUrl = "http://10.80.0.10/cornetto.web.admin/uam/20/";
    /**
     * Sent as the "Country" field of the proceed form.
     */
    private String country = "91";
    /**
     * sessionId through uamPort are filled from query parameters of the redirect URL and cleared
     * by reset.
     */
    private String sessionId = "";
    private String called = "";
    private String nasId = "";
    private String mac = "";
    private String ip = "";
    private String challenge = "";
    /**
     * Decoded redirect URL. Both form posts are sent here, and whether it contains "loginurl"
     * picks the branch in onAuthenticate.
     */
    private String loginUrl = "";
    private String uamIp = "";
    private String uamPort = "";

    protected PortalVerifier(Context context, JsonArrayCallback listener, String username, Network network) {
        super(context, listener, username, network);
    }

    /**
     * start fails with -10 when the redirect URL lacks "nasid".
     */
    @Override
    protected String getMarker() {
        return "nasid";
    }

    /**
     * prepareStep in the base class fails with -1 when no nasid was extracted.
     */
    @Override
    protected String getRequiredValue() {
        return nasId;
    }

    @Override
    protected void start() {
        // super.start sets running before the probe is sent, so the callbacks below pass the
        // isRunning checks.
        super.start();
        //get local proportal url fist
        httpClient.get(probeUrl, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i(TAG, "load page redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                try {
                    // If the probe's final URL has the same host and port as probeUrl, nothing
                    // intercepted it and the device is already online, so the attempt completes at
                    // once.
                    URL rootUrl = new URL(redirectUrl);
                    URL baseUrl = new URL(probeUrl);
                    if (rootUrl.getAuthority().equals(baseUrl.getAuthority())) {
                        //直接连接成功，已经认证
                        complete();
                        // An unparsable redirect, such as an empty string, throws
                        // MalformedURLException above and falls through to the marker check, which
                        // then fails with -10.
                        return;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                try {
                    // Decoding makes percent-encoded separators real, e.g. "%26" becomes "&".
                    // extractParam can then split on them.
                    redirectUrl = URLDecoder.decode(redirectUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                loginUrl = redirectUrl;
                if (redirectUrl.contains(getMarker())) {
                    //getBaseUrl
                    try {
                        URL url = new URL(redirectUrl);
                        portalRootUrl = url.getProtocol() + "://" + url.getAuthority() + "/";
                        portalBaseUrl = url.getProtocol() + "://" + url.getAuthority() + url.getPath().substring(0, url.getPath().lastIndexOf('/') + 1);
                        Log.i(TAG, "baseUrl:" + portalBaseUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    if (!redirectUrl.contains("loginurl")) {
                        //一次验证
                        currentStep = 5;
                        // One-pass branch at step 5. All eight values are read here because the
                        // later UAM requests need challenge, uamip and uamport. Any exception
                        // records -7 and fails with -10.
                        try {
                            sessionId = extractParam(redirectUrl, "sessionid");
                            called = extractParam(redirectUrl, "called");
                            nasId = extractParam(redirectUrl, "nasid");
                            mac = extractParam(redirectUrl, "mac");
                            ip = extractParam(redirectUrl, "ip");
                            challenge = extractParam(redirectUrl, "challenge");
                            uamIp = extractParam(redirectUrl, "uamip");
                            uamPort = extractParam(redirectUrl, "uamport");
                            submitProceed();
                        } catch (Exception e) {
                            e.printStackTrace();
                            steps.add(new TimedCode(currentStep, -7));
                            fail(-10);
                        }
                    } else {
                        // Two-pass branch: records success for step 1 and hands the URL to
                        // onLoginPage as the page to parse.
                        steps.add(new TimedCode(currentStep, 0));
                        //二次验证
                        onLoginPage(redirectUrl);
                    }
                } else {
                    steps.add(new TimedCode(currentStep, -6));
                    fail(-10);
                }
            }

            @Override
            public void onError() {
                // A transport error and an HTTP failure on the probe are treated alike: status -6,
                // error -10.
                steps.add(new TimedCode(currentStep, -6));
                fail(-10);
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                steps.add(new TimedCode(currentStep, -6));
                fail(-10);
            }
        });
    }

    /**
     * Posts the proceed form to loginUrl and passes the resulting redirect to handleOtpPage; the
     * third argument is false here but true for every other request.
     */
    private void submitProceed() {
        if (isRunning()) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("Country", country);
            params.put("username", username);
            params.put("mac", mac);
            params.put("ip", ip);
            params.put("sessionid", sessionId);
            params.put("called", called);
            params.put("nasid", nasId);
            params.put("mod", "proceed");
            params.put("type", "1");
            params.put("checkbox", "1");
            params.put("proceed", "Proceed");

            httpClient.post(loginUrl, params, false, new RequestCallback() {
                @Override
                public void onSuccess(String redirectUrl, String responseString) {
                    Log.i(TAG, "secondVerify success,redirectUrl:" + redirectUrl + ",responseString = " + responseString);
                    steps.add(new TimedCode(currentStep, 0));
                    handleOtpPage(redirectUrl, responseString);
                }

                @Override
                public void onFailure(int statusCode, String redirectUrl, String responseString) {
                    Log.i(TAG, "secondVerify failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                    // 301, 302, 303 and 307 responses count as success, and their redirect goes to
                    // handleOtpPage as it would on success; any other status fails with -3.
                    switch (statusCode) {
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case HttpURLConnection.HTTP_SEE_OTHER:
                        case 307:
                            steps.add(new TimedCode(currentStep, 0));
                            handleOtpPage(redirectUrl, responseString);
                            break;
                        default:
                            steps.add(new TimedCode(currentStep, -6));
                            fail(-3);
                            break;
                    }
                }

                @Override
                public void onError() {
                    steps.add(new TimedCode(currentStep, -6));
                    fail(-3);
                }
            });
        }
    }

    /**
     * Step 6 looks for an OTP in three places, in order: as an otp= value in the redirect URL, as
     * a password field on a "nootp" page, and otherwise as a resend-OTP page that means waiting
     * for an SMS.
     */
    private void handleOtpPage(String redirectUrl, String responseString) {
        if (isRunning()) {
            // Relative redirects are joined to portalBaseUrl, e.g. "otp.php?otp=42" becomes
            // portalBaseUrl + "otp.php?otp=42".
            String otpUrl = !redirectUrl.startsWith("http") ? portalBaseUrl + redirectUrl : redirectUrl;
            Log.i(TAG, "secondVerify redirectUrl:" + otpUrl + ",responseString:" + responseString);
            // The OTP is read from the URL, not from the response body.
            final String otp = extractOtp(otpUrl);
            currentStep = 6;
            if (!TextUtils.isEmpty(otp) && !otp.contains("nootp")) {
                steps.add(new TimedCode(currentStep, 0));
                submitPassword(otp);
            } else {
                // On a "nootp" URL, the page is fetched and the value of its password input is
                // used as the password.
                if (otpUrl.contains("nootp")) {
                    httpClient.get(otpUrl, true, new RequestCallback() {
                        @Override
                        public void onSuccess(String redirectUrl, String responseString) {
                            Log.i(TAG, "nootp success,redirectUrl:" + redirectUrl + ",responseString = " + responseString);
                            String password = extractPassword(responseString);
                            steps.add(new TimedCode(currentStep, 0));
                            submitPassword(password);
                        }

                        @Override
                        public void onFailure(int statusCode, String redirectUrl, String responseString) {
                            Log.i(TAG, "nootp failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                            steps.add(new TimedCode(currentStep, -6));
                            fail(-11);
                        }

                        @Override
                        public void onError() {
                            steps.add(new TimedCode(currentStep, -6));
                            fail(-11);
                        }
                    });
                } else {
                    //没传递otp给我们
                    String compressedBody = stripWhitespace(responseString);
                    // The body only contains the resend link when the portal sent the code by SMS.
                    // Step 7 then starts the 60-s wait, and the code later comes in through
                    // onAuthenticate; because loginUrl has no "loginurl", that continues in
                    // submitPassword.
                    if (compressedBody.contains("ClicktoresendOTP")) {
                        //再次请求发送短信
                        currentStep = 7;
                        steps.add(new TimedCode(currentStep, 0));
                        startTimeout();
                    } else {
                        steps.add(new TimedCode(currentStep, -6));
                        fail(-11);
                    }
                }
            }
        }
    }

    /**
     * Step 8. It first asks the UAM status endpoint for a reply containing "clientState", and
     * otherwise fails with -8 without adding a record. It then sends username, password and
     * challenge to password.php under portalRootUrl and passes that reply to
     * submitChallengeResponse.
     */
    private void submitPassword(final String password) {
        currentStep = 8;
        String url = "http://" + uamIp + ":" + uamPort + "/json/status?callback=";
        httpClient.get(url, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i(TAG, "status success,redirectUrl:" + redirectUrl + ",responseString = " + responseString);
                String compressedBody = stripWhitespace(responseString);
                if (!compressedBody.contains("clientState")) {
                    fail(-8);
                    return;
                }

                StringBuilder url = new StringBuilder();
                // Parameter values are appended exactly as held, so password.php receives the raw
                // username, password and challenge strings.
                url.append(portalRootUrl).append("cornetto.web.admin/password.php?");
                url.append("username=" + username);
                url.append("&password=" + password);
                url.append("&challenge=" + challenge);
                url.append("&userurl=" + probeUrl);
                url.append("&callback=");

                httpClient.get(url.toString(), true, new RequestCallback() {
                    @Override
                    public void onSuccess(String redirectUrl, String responseString) {
                        Log.i(TAG, "verify public Wifi responseString = " + responseString);
                        steps.add(new TimedCode(currentStep, 0));
                        submitChallengeResponse(responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, String redirectUrl, String responseString) {
                        steps.add(new TimedCode(currentStep, -6));
                        fail(-12);
                    }

                    @Override
                    public void onError() {
                        steps.add(new TimedCode(currentStep, -6));
                        fail(-12);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i(TAG, "status failed,redirectUrl:" + redirectUrl + ",responseString=" + responseString);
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
    protected void onLoginPage(String page) {
        // Step 2 of the two-pass path. page is the decoded redirect URL from start, and only five
        // values are read here; challenge and the UAM values are read later in onAuthenticate.
        currentStep = 2;
        super.onLoginPage(page);
        try {
            sessionId = extractParam(page, "sessionid");
            called = extractParam(page, "called");
            nasId = extractParam(page, "nasid");
            mac = extractParam(page, "mac");
            ip = extractParam(page, "ip");
            steps.add(new TimedCode(currentStep, 0));
            // Any exception while parsing records -7 and fails with -9 instead of going on to
            // request a code.
            prepareStep();
        } catch (Exception e) {
            e.printStackTrace();
            steps.add(new TimedCode(currentStep, -7));
            fail(-9);
        }
    }

    @Override
    protected void prepareStep() {
        // Step 3 posts the same proceed form as submitProceed, with the third argument true. A
        // reply whose body contains "ClicktoresendOTP" once whitespace is removed means an SMS
        // code is on its way, so the 60-s wait starts. Every other outcome fails with -1.
        currentStep = 3;
        super.prepareStep();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Country", country);
        params.put("username", username);
        params.put("mac", mac);
        params.put("ip", ip);
        params.put("sessionid", sessionId);
        params.put("called", called);
        params.put("nasid", nasId);
        params.put("mod", "proceed");
        params.put("type", "1");
        params.put("checkbox", "1");
        params.put("proceed", "Proceed");

        httpClient.post(loginUrl, params, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i(TAG, "get sms code success,redirectUrl:" + redirectUrl + ",responseString = " + responseString);
                String compressedBody = stripWhitespace(responseString);
                if (compressedBody.contains("ClicktoresendOTP")) {
                    steps.add(new TimedCode(currentStep, 0));
                    startTimeout();
                } else {
                    steps.add(new TimedCode(currentStep, -6));
                    fail(-1);
                }
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i(TAG, "get sms code failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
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
    protected void onAuthenticate(String password) {
        // The base call cancels the pending timeout before either branch sends its requests.
        super.onAuthenticate(password);
        // In the one-pass path this is reached from the step-7 wait, and the received code is used
        // as the password for the UAM login.
        if (!loginUrl.contains("loginurl")) {
            //一次验证
            submitPassword(password);
         } else {
            //二次验证
            currentStep = 4;
            // In the two-pass path, step 4 reads every value again from loginUrl and posts the
            // "complimentory" login form. There the MAC goes in "macid" rather than "mac". Success
            // goes straight to checkLoginSuccess and skips the challenge and logon requests.
            sessionId = extractParam(loginUrl, "sessionid");
            called = extractParam(loginUrl, "called");
            nasId = extractParam(loginUrl, "nasid");
            mac = extractParam(loginUrl, "mac");
            ip = extractParam(loginUrl, "ip");
            challenge = extractParam(loginUrl, "challenge");
            uamIp = extractParam(loginUrl, "uamip");
            uamPort = extractParam(loginUrl, "uamport");

            Map<String, String> params = new HashMap<String, String>();
            params.put("password", password);
            params.put("username", username);
            params.put("macid", mac);
            params.put("ip", ip);
            params.put("sessionid", sessionId);
            params.put("called", called);
            params.put("nasid", nasId);
            params.put("mod", "complimentory");
            params.put("login", "Login");

            httpClient.post(loginUrl, params, true, new RequestCallback() {
                @Override
                public void onSuccess(String redirectUrl, String responseString) {
                    Log.i(TAG, "verify airport responseString=" + responseString);
                    steps.add(new TimedCode(currentStep, 0));
                    checkLoginSuccess();
                }

                @Override
                public void onFailure(int statusCode, String redirectUrl, String responseString) {
                    Log.i(TAG, "verify airport failed, statusCode:" + statusCode + "responseString=" + responseString);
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
    }

    /**
     * Step 9 takes the "response" value from the password.php reply and sends it to the UAM logon
     * endpoint. It then queries status again, and only a reply containing "clientState":1, after
     * whitespace is removed, moves on to checkLoginSuccess.
     */
    private void submitChallengeResponse(String responseString) {
        if (isRunning()) {
            currentStep = 9;
            String strTempID = extractResponse(responseString);
            // extractResponse has already returned an empty string if the key is absent; this
            // check stops the logon request from being sent with that empty value and records -7
            // with error -8.
            if (!responseString.contains("response")) {
                steps.add(new TimedCode(currentStep, -7));
                fail(-8);
            } else {
                String url = "http://" + uamIp + ":" + uamPort + "/json/logon?username=" + username + "&response=" + strTempID + "&userurl=" + probeUrl + "&callback=";
                httpClient.get(url, true, new RequestCallback() {
                    @Override
                    public void onSuccess(String redirectUrl, String responseString) {
                        Log.i(TAG, "verify public Wifi success,redirectUrl:" + redirectUrl + ",responseString = " + responseString);
                        // The logon reply body is not inspected; success is judged only by the
                        // follow-up status request.
                        String uamStatusUrl = "http://" + uamIp + ":" + uamPort + "/json/status?callback=";
                        httpClient.get(uamStatusUrl, true, new RequestCallback() {
                            @Override
                            public void onSuccess(String redirectUrl, String responseString) {
                                Log.i(TAG, "verify public Wifi status success,redirectUrl:" + redirectUrl + ",responseString = " + responseString);
                                String compressedbody = stripWhitespace(responseString);
                                if (compressedbody.contains("\"clientState\":1")) {
                                    steps.add(new TimedCode(currentStep, 0));
                                    checkLoginSuccess();
                                } else {
                                    steps.add(new TimedCode(currentStep, -7));
                                    fail(-8);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                                Log.i(TAG, "verify public Wifi status failed,redirectUrl:" + redirectUrl + ",responseString=" + responseString);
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
                    public void onFailure(int statusCode, String redirectUrl, String responseString) {
                        Log.i(TAG, "verify public Wifi failed,redirectUrl:" + redirectUrl + ",responseString=" + responseString);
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
        }
    }

    /**
     * Step 10 fetches the profile page under portalBaseUrl and completes only if its body, with
     * whitespace removed, contains "Youhavebeensuccessfullyloggedin."; every other outcome fails
     * with -8.
     */
    private void checkLoginSuccess() {
        if (isRunning()) {
            currentStep = 10;
            httpClient.get(portalBaseUrl + "index.php?mod=profile", true, new RequestCallback() {
                @Override
                public void onSuccess(String redirectUrl, String responseString) {
                    Log.i(TAG, "verify public Wifi success,redirectUrl:" + redirectUrl + ",responseString = " + responseString);
                    String compressedBody = stripWhitespace(responseString);
                    if (compressedBody.contains("Youhavebeensuccessfullyloggedin.")) {
                        steps.add(new TimedCode(currentStep, 0));
                        complete();
                    } else {
                        steps.add(new TimedCode(currentStep, -6));
                        fail(-8);
                    }
                }

                @Override
                public void onFailure(int statusCode, String redirectUrl, String responseString) {
                    Log.i(TAG, "verify public Wifi failed,redirectUrl:" + redirectUrl + ",responseString=" + responseString);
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
    }

    @Override
    protected void reset() {
        // loginUrl, portalRootUrl and portalBaseUrl are not cleared and keep the last attempt's
        // values.
        super.reset();
        sessionId = "";
        called = "";
        nasId = "";
        mac = "";
        ip = "";
        challenge = "";
        uamIp = "";
        uamPort = "";
    }

    /**
     * Returns the first value for key, cut at the next "&", or an empty string when the key is
     * missing. The \b boundary stops a key matching the end of a longer name: in
     * "?mac=a&ip=b&uamip=c", key "ip" gives "b", not "c".
     */
    private String extractParam(String responseString, String key) {
        String resultFromRegularExpression = stripWhitespace(responseString);
        String returnString = "";

        String searchString = "\\b" + key + "=([^&]*)";
        Pattern matcher = Pattern.compile(searchString);
        Matcher mMatcher = matcher.matcher(resultFromRegularExpression);
        if (mMatcher.find()) {
            returnString = mMatcher.group(0).replace(key + "=", "").replace("&", "");
        }
        return returnString.length() > 0 ? returnString : "";
    }


    /**
     * Without a word boundary, the first "otp=" anywhere counts, including one that ends a longer
     * parameter name. The value runs up to the next "&".
     */
    private String extractOtp(String responseString) {
        String resultFromRegularExpression = stripWhitespace(responseString);
        String returnString = "";

        String searchString = "otp=([^&]*)";
        Pattern matcher = Pattern.compile(searchString);
        Matcher mMatcher = matcher.matcher(resultFromRegularExpression);
        if (mMatcher.find()) {
            returnString = mMatcher.group(0).replace("otp=", "");
        }
        return returnString.length() > 0 ? returnString : "";
    }

    /**
     * Because whitespace is removed first, the pattern expects name="password" directly followed
     * by value="..." in that order; the shortest quoted value is taken and any spaces inside it
     * are lost.
     */
    private String extractPassword(String responseString) {
        String resultFromRegularExpression = stripWhitespace(responseString);
        String returnString = "";

        String PASSWORD_PATTERN = "name=\"password\"value=\"(.*?)\"";
        Pattern matcher = Pattern.compile(PASSWORD_PATTERN);
        Matcher mMatcher = matcher.matcher(resultFromRegularExpression);
        if (mMatcher.find()) {
            returnString = mMatcher.group(0).replace("name=\"password\"value=\"", "").replace("\"", "");
        }
        return returnString.length() > 0 ? returnString : "";
    }

    /**
     * Takes the first quoted "response" value from a JSON-like reply, e.g. {"response":"ab12"}
     * gives "ab12"; an empty string when absent.
     */
    private String extractResponse(String responseString) {
        String resultFromRegularExpression = stripWhitespace(responseString);
        String returnString = "";

        String PASSWORD_PATTERN = "\"response\":\"(.*?)\"";
        Pattern matcher = Pattern.compile(PASSWORD_PATTERN);
        Matcher mMatcher = matcher.matcher(resultFromRegularExpression);
        if (mMatcher.find()) {
            returnString = mMatcher.group(0).replace("\"response\":\"", "").replace("\"", "");
        }
        return returnString.length() > 0 ? returnString : "";
    }
}
