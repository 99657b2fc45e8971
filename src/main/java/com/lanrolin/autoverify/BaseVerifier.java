/*
 * Drives one captive-portal login attempt as a sequence of stages that subclasses step through:
 * start, onLoginPage, prepareStep, startTimeout, onAuthenticate, and then complete or fail. Each
 * stage appends a TimedCode of (currentStep, status) to steps. complete and fail turn that list
 * into a JSON array for the JsonArrayCallback, then call reset. reset clears the running flag,
 * cancels the timer and overwrites the saved cookie. The stage methods do nothing once running is
 * false. complete and fail do not check the flag themselves.
 */
package com.lanrolin.autoverify;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanrolin.autoverify.a.JsonArrayCallback;
import com.lanrolin.autoverify.b.TimedCode;
import com.lanrolin.autoverify.c.HttpRequest;
import com.lanrolin.autoverify.support.PublicWifiPrefs;

public abstract class BaseVerifier {

    protected final static String TAG = "AutoVerifyBase";
    /**
     * Wait of 60 000 ms for a code to arrive after startTimeout.
     */
    private final long timeoutMillis = 60 * 1000;

    private boolean running = false;
    /**
     * One Timer per verifier, shared by startTimeout, onAuthenticate and reset; timeoutTask is
     * non-null only while a wait is pending.
     */
    private Timer timer = new Timer();
    private TimerTask timeoutTask;
    /**
     * Trail of (step, status) records reported to the listener; reset does not clear it.
     */
    protected List<TimedCode> steps = new ArrayList<TimedCode>();

    protected Context context;
    private JsonArrayCallback listener;

    protected HttpRequest httpClient;
    protected String username = "";
    protected String probeUrl = "http://www.google.cn";
    /**
     * Step number stamped into each TimedCode; subclasses set it before recording so a failure is
     * logged against the stage that was running.
     */
    protected int currentStep = 1;

    protected BaseVerifier(Context context, JsonArrayCallback listener, String username, Network network) {
        this.context = context;
        this.listener = listener;
        this.username = username;
        this.httpClient = new HttpRequest(network, this.context);

        // start is called from the constructor, so a subclass override of start runs before that
        // subclass's own field initialisers have run.
        start();
    }

    /**
     * prepareStep fails with -1 when this returns an empty string.
     */
    protected abstract String getRequiredValue();
    /**
     * Substring that a redirect URL must contain to be treated as the login portal.
     */
    protected abstract String getMarker();

    protected boolean isRunning() {
        return running;
    }

    /**
     * Records status -2 at the current step, then reports error -4.
     */
    protected void abort() {
        steps.add(new TimedCode(currentStep, -2));
        fail(-4);
    }

    protected void complete() {
        listener.onSuccess(buildStepArray());
        reset();
    }

    /**
     * Each entry becomes {"index", "time", "status"}; an entry that throws JSONException is left
     * out and the rest are kept.
     */
    private JSONArray buildStepArray() {
        JSONArray array = new JSONArray();
        for(TimedCode step : steps) {
            try {
                JSONObject object = new JSONObject();
                object.put("index", step.getStep());
                object.put("time", step.getTimestamp());
                object.put("status", step.getStatus());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    protected void fail(int errorCode) {
        listener.onFailure(errorCode, buildStepArray());
        reset();
    }

    /**
     * Only the first call while idle resets the step to 1, sets running and notifies onStart;
     * repeated calls are ignored.
     */
    protected void start() {
        if (!isRunning()) {
            currentStep = 1;
            running = true;
            listener.onStart();
        }
    }

    protected void onLoginPage(String page) {
        if (isRunning()) {
            listener.onLoginPageFound();
        }
    }

    /**
     * Notifies that the page was read, then ends the attempt with -1 if the subclass's required
     * value is empty.
     */
    protected void prepareStep() {
        if (isRunning()) {
            listener.onLoginPageRead();
            if (TextUtils.isEmpty(getRequiredValue())) {
                fail(-1);
            }
        }
    }

    /**
     * The task runs on the Timer's background thread; if no code arrives within 60 s it records
     * status -1 at the current step and calls fail(-2) from that thread.
     */
    protected void startTimeout() {
        if(isRunning()) {
            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    steps.add(new TimedCode(currentStep, -1));
                    fail(-2);
                }
            };
            timer.schedule(timeoutTask, timeoutMillis);
            listener.onWaitingForCode();
        }
    }

    /**
     * Cancelling the timer before notifying means the 60-s timeout can no longer fire once a code
     * has arrived.
     */
    protected void onAuthenticate(String password) {
        if (isRunning()) {
            if (timeoutTask != null) {
                timer.cancel();
                timeoutTask = null;
            }
            listener.onCodeReceived();
        }
    }

    /**
     * The running flag is cleared first, so callbacks from requests still in flight are ignored by
     * the guarded stage methods.
     */
    protected void reset() {
        running = false;
        currentStep = 1;
        if (timeoutTask != null) {
            timer.cancel();
            timeoutTask = null;
        }

        PublicWifiPrefs.saveCookie(context, "");
    }

    /**
     * Removes every whitespace character, so later contains checks compare against text with its
     * spaces removed, e.g. "Click to resend OTP" becomes "ClicktoresendOTP".
     */
    protected String stripWhitespace(String body) {
        return body.replaceAll("\\s*|\t|\r|\n|", "");
    }
}
