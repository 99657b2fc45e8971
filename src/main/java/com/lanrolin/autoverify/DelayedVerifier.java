/*
 * Runs the same stage sequence without any network exchange, each stage recording status 0 on a
 * fixed schedule. start records step 1 and, 5 s later, onLoginPage records step 2 and goes
 * straight into prepareStep. prepareStep records step 3 and starts the 60-s wait. Once
 * onAuthenticate is called it records step 4 and completes 5 s later.
 */
package com.lanrolin.autoverify;

import android.content.Context;
import android.net.Network;
import android.os.Handler;

import com.lanrolin.autoverify.a.JsonArrayCallback;
import com.lanrolin.autoverify.b.TimedCode;

public class DelayedVerifier extends BaseVerifier {

    protected DelayedVerifier(Context context, JsonArrayCallback listener, String username, Network network) {
        super(context, listener, username, network);
    }

    @Override
    protected String getMarker() {
        return "";
    }

    /**
     * Non-empty, so the base prepareStep check never fails here.
     */
    @Override
    protected String getRequiredValue() {
        return "1";
    }

    @Override
    protected void start() {
        super.start();
        steps.add(new TimedCode(currentStep, 0));
        // new Handler() binds to the calling thread's Looper. Because start runs from the
        // constructor, the constructing thread must have one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoginPage("");
            }
        }, 5 * 1000);
    }

    @Override
    protected void onLoginPage(String page) {
        super.onLoginPage(page);
        currentStep = 2;
        steps.add(new TimedCode(currentStep, 0));
        prepareStep();
    }

    @Override
    protected void prepareStep() {
        // Set before the base check so anything recorded from here on is logged as step 3.
        currentStep = 3;
        super.prepareStep();
        steps.add(new TimedCode(currentStep, 0));
        startTimeout();
    }

    @Override
    protected void onAuthenticate(String password) {
        // Set before the base call, so the code-received notification and the record both belong
        // to step 4.
        currentStep = 4;
        super.onAuthenticate(password);
        steps.add(new TimedCode(currentStep, 0));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                complete();
            }
        }, 5 * 1000);
    }

    @Override
    protected void reset() {
        super.reset();
    }
}
