/*
 * Automates a captive-portal login in which the user requests an SMS access code and then submits
 * it, recording each step's outcome in the inherited steps list as TimedCode entries. start probes
 * probeUrl and completes at once if it was not sent to another host; otherwise a page containing
 * the marker leads to onLoginPage, which scrapes the class and AP id. prepareStep posts the phone
 * number, capturing kyc_event_id from the reply or from a redirect it follows, and starts the base
 * timeout. onAuthenticate posts the code with these values and checks the reply for a success
 * page.
 */
package com.lanrolin.autoverify;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;
import android.util.Log;

import com.lanrolin.autoverify.a.JsonArrayCallback;
import com.lanrolin.autoverify.a.RequestCallback;
import com.lanrolin.autoverify.b.TimedCode;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeVerifier extends BaseVerifier {
    /**
     * Value of the page's hidden class input; getRequiredValue reports it, and it is sent as class
     * when the SMS is requested.
     */
    private String classId = "";
    private String apId = "";
    /**
     * Event id from the SMS request reply, posted back with the access code. It stays empty if the
     * reply does not contain it.
     */
    private String kycEventId = "";

    protected SmsCodeVerifier(Context context, JsonArrayCallback verifyCallback,
                              String url, Network network) {
        super(context, verifyCallback, url, network);
    }

    @Override
    protected String getMarker() {
        // The probe response must contain this text, case-sensitively, for the run to continue.
        return "RECEIVE SMS";
    }

    @Override
    protected String getRequiredValue() {
        return classId;
    }

    /**
     * 1. 打开指定的URL
     * 2. 页面包含短信验证标记时进入下一步
     */
    @Override
    protected void start() {
        super.start();
        httpClient.get(probeUrl, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "load page redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                try {
                    URL url = new URL(redirectUrl);
                    String host = url.getAuthority();
                    // A final URL on the probe's own host and port means no portal intercepted the
                    // request, so the run completes without recording a step.
                    if (host.equals(new URL(probeUrl).getAuthority())) {
                        complete();
                        return;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (responseString.contains(getMarker())) {
                    // Code 0 records success for whatever step super.start() left in currentStep.
                    // Throughout this class, -6 records a failed request and -7 a reply or page
                    // that could not be used.
                    steps.add(new TimedCode(currentStep,0));
                    onLoginPage(responseString);
                } else {
                    steps.add(new TimedCode(currentStep,-6));
                    fail(-10);
                }
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "load page Failed,redirectUrl:" + redirectUrl + ",responseString:" + responseString);
                steps.add(new TimedCode(currentStep,-6));
                fail(-10);
            }

            @Override
            public void onError() {
                steps.add(new TimedCode(currentStep,-6));
                fail(-10);
            }
        });
    }

    /**
     * 3. 进入发送验证短信页面, 提取相关信息
     * 4. 第二步(发送)
     */
    @Override
    protected void onLoginPage(String responseString) {
        // Set before the super call, so the base hook and the records below both see step 2.
        currentStep = 2;
        super.onLoginPage(responseString);
        try {
            Log.i("AutoVerifyBase", "start resolveHtmlContent");
            classId = extractClassId(responseString);
            apId = extractApId(responseString);
            steps.add(new TimedCode(currentStep,0));
            prepareStep();
        } catch (Exception e) {
            e.printStackTrace();
            steps.add(new TimedCode(currentStep,-7));
            fail(-9);
        }
    }

    /**
     * 5. 发送短信
     * 6. 第三步(接收)
     */
    @Override
    protected void prepareStep() {
        currentStep = 3;
        super.prepareStep();
        Map<String, String> params = new HashMap<>();
        params.put("msisdn", username);
        params.put("ap_id", apId);
        params.put("class", classId);
        httpClient.post("https://wifilogin.google.com/chuchu/submit", params, false, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "getGoogleWifiAuthCode responseString = " + responseString);
                // No check is made here: a reply without kyc_event_id leaves it empty and the flow
                // still goes on to wait for the code.
                kycEventId = extractKycEventId(responseString);
                steps.add(new TimedCode(currentStep,0));
                startTimeout();
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                // A 301, 302, 303 or 307 reply is not treated as a failure. Its body still carries
                // kyc_event_id and a link to follow, and the step counts as sent only after that
                // GET succeeds.
                switch (statusCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307:
                        Log.i("AutoVerifyBase", "location responseString = " + responseString);
                        kycEventId = extractKycEventId(responseString);
                        String url = extractRedirectUrl(responseString);
                        // With no link found, the run fails without adding a step record.
                        if (TextUtils.isEmpty(url)) {
                            fail(-1);
                        } else {
                            httpClient.get(url, true, new RequestCallback() {
                                @Override
                                public void onSuccess(String redirectUrl, String responseString) {
                                    Log.i("AutoVerifyBase", "final location responseString = " + responseString);
                                    steps.add(new TimedCode(currentStep,0));
                                    startTimeout();
                                }

                                @Override
                                public void onFailure(int statusCode, String redirectUrl, String responseString) {
                                    steps.add(new TimedCode(currentStep,-6));
                                    fail(-1);
                                }

                                @Override
                                public void onError() {
                                    steps.add(new TimedCode(currentStep,-6));
                                    fail(-1);
                                }
                            });
                        }
                        break;
                    default:
                        steps.add(new TimedCode(currentStep,-6));
                        fail(-1);
                        break;
                }
            }

            @Override
            public void onError() {
                steps.add(new TimedCode(currentStep,-6));
                fail(-1);
            }
        });
    }

    /**
     * 7. 用接收到的授权码去登录授权
     * 8. 第四步(发送)
     */
    @Override
    protected void onAuthenticate(String code) {

        // Set before super.onAuthenticate so the records below are filed under step 4.
        currentStep = 4;

        super.onAuthenticate(code);

        Map<String, String> params = new HashMap<>();
        params.put("accesscode", code);
        params.put("kyc_event_id", kycEventId);
        params.put("msisdn", username);
        params.put("ap_id", apId);

        httpClient.post("https://wifilogin.google.com/codeentry/submit", params, true, new RequestCallback() {
            @Override
            public void onSuccess(String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase", "verify public Wifi responseString = " + responseString);
                // Success is a reply containing the success-page address, or the confirmation text
                // after whitespace removal. Any other successful reply is recorded as -7 and fails
                // with -3.
                if (responseString.contains("https://wifilogin.google.com/chuchu/success") || stripWhitespace(responseString).contains("You'reonline!")) {
                    steps.add(new TimedCode(currentStep,0));
                    complete();
                } else {
                    steps.add(new TimedCode(currentStep,-7));
                    fail(-3);
                }
            }

            @Override
            public void onFailure(int statusCode, String redirectUrl, String responseString) {
                Log.i("AutoVerifyBase","verify public Wifi Failed,statusCode:" + statusCode + "responseString:" + responseString);
                steps.add(new TimedCode(currentStep,-6));
                fail(-3);
            }

            @Override
            public void onError() {
                steps.add(new TimedCode(currentStep,-6));
                fail(-3);
            }
        });
    }

    @Override
    protected void reset() {
        // Clears the scraped values so a later run starts with none from an earlier portal.
        super.reset();
        classId = "";
        apId = "";
        kycEventId = "";
    }

    private String extractClassId(String html) {
        html = stripWhitespace(html);
        String classResult = "";
        // After whitespace removal, <input type="hidden" name="class" value="abc"> becomes
        // inputtype="hidden"name="class"value="abc">. This pattern grabs that tag, the next
        // pattern keeps value="abc">, and the third keeps "abc. The final substring(1) drops the
        // quote, giving abc. A result of one character or less gives "".
        Pattern compile = Pattern.compile("(inputtype=\"hidden\"name=\"class\"([^>]*>?))");
        Matcher matcher = compile.matcher(html);
        boolean find = matcher.find();
        if (find) {
            classResult = matcher.group(0);
            matcher = Pattern.compile("(value=.*)\"?").matcher(classResult);
            while (matcher.find()) {
                classResult = matcher.group(0);
                matcher = Pattern.compile("\"[^\"]*").matcher(classResult);
                while (matcher.find()) {
                    classResult = matcher.group(0);
                    break;
                }
                break;
            }
        } else {
            Log.i("AutoVerifyBase", "compile no match");
        }
        Log.i("AutoVerifyBase", "compileClass match = " + classResult);
        return (classResult.length() > 1 ? classResult.substring(1) : "");
    }

    private String extractKycEventId(String html) {
        html = stripWhitespace(html);
        // kyc_event_id=<id>&
        String eventId = "";
        // Lazy match up to the first '&', so kyc_event_id=e9&x yields e9. A value at the very end
        // of the text is not found.
        Pattern pattern = Pattern.compile("kyc_event_id=(.*?)&");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            eventId = matcher.group(0);
            eventId = eventId.replace("kyc_event_id=", "");
            eventId = eventId.replace("&", "");
            break;
        }
        return (eventId.length() > 0 ? eventId : "");
    }

    private String extractApId(String html) {
        html = stripWhitespace(html);
        // name="ap_id"value="FFANGOOGLECHUCHU"
        String apId = "";
        // The tag's name attribute must come directly before value once whitespace is stripped.
        // Only the first such input is used.
        Pattern pattern = Pattern.compile("name=\"ap_id\"value=\"(.*?)\"");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            apId = matcher.group(0);
            apId = apId.replace("name=\"ap_id\"value=\"", "");
            apId = apId.replace("\"", "");
            break;
        }
        return (apId.length() > 0 ? apId : "");
    }

    private String extractRedirectUrl(String html) {
        html = stripWhitespace(html);
        // http://portal.example:1711/wifidog/auth?token=<token>
        String url = "";
        // The match is case-sensitive, so only an upper-case HREF is found. Removing "amp;" turns
        // an HTML-escaped link such as /a?x=1&amp;y=2 into /a?x=1&y=2.
        Pattern pattern = Pattern.compile("HREF=\"(.*?)\"");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            url = matcher.group(0);
            url = url.replace("HREF=\"", "");
            url = url.replace("\"", "");
            url = url.replaceAll("amp;", "");
            break;
        }
        return (url.length() > 0 ? url : "");
    }

}
