/*
 * Runs one verifier at a time for its callers and feeds it SMS codes. start stores the type,
 * target and callback in static fields and sends a start intent; onStartCommand then aborts any
 * running verifier and picks a new one by type, bound to the Wi-Fi network found at that moment.
 * stop sends an intent that only aborts. A receiver registered in onCreate passes each incoming
 * SMS code to the current verifier while it is running.
 */
package com.lanrolin.autoverify;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Network;
import android.os.IBinder;

import com.lanrolin.autoverify.a.JsonArrayCallback;
import com.lanrolin.autoverify.c.NetworkFinder;
import com.lanrolin.autoverify.receiver.SMSReceiver;

public class AutoVerifyService extends Service {
    /**
     * onStartCommand reads these to build the verifier; a later start call overwrites them even
     * while an earlier start intent is still queued.
     */
    public static int verifyType = 0;
    public static String verifyTarget = "";
    public static JsonArrayCallback verifyCallback = null;

    private SMSReceiver smsReceiver = null;
    private BaseVerifier verifier = null;
    /**
     * The static fields are set before startService because the service takes type, target and
     * callback from them, not from intent extras.
     */
    protected static void start(Context context, int type, String target, JsonArrayCallback callback) {
        verifyType = type;
        verifyTarget = target;
        verifyCallback = callback;

        Intent intent = new Intent(context, AutoVerifyService.class);
        intent.putExtra("verify_start", true);
        context.startService(intent);
    }

    protected static void stop(Context context) {
        Intent intent = new Intent(context, AutoVerifyService.class);
        intent.putExtra("verify_start", false);
        context.startService(intent);
    }

    @Override
    public IBinder onBind( Intent intent) {
        // Binding is not supported; callers go through the start and stop intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system can pass when it restarts the service, counts as a stop
        // request.
        if (intent == null || !intent.getBooleanExtra("verify_start", false)) {
            if (verifier != null && verifier.isRunning()) {
                verifier.abort();
            }

        } else {
            // The Wi-Fi network is looked up again on each start request, so the new verifier gets
            // the network current at that moment.
            Network network = NetworkFinder.findWifiNetwork(this);
            // The old verifier is aborted before it is replaced, so two never run at once.
            if (verifier != null && verifier.isRunning()) {
                verifier.abort();
            }
            // Types 2 and 3 share PortalVerifier. Any type not listed leaves the field on the old,
            // already aborted verifier, so no new verification runs.
            switch (verifyType) {
                case -2:
                    verifier = new PublicWifiVerifier(this, verifyCallback, verifyTarget, network);
                    break;
                case -1:
                    verifier = new DelayedVerifier(this, verifyCallback, verifyTarget, network);
                    break;
                case 1:
                    verifier = new SmsCodeVerifier(this, verifyCallback, verifyTarget, network);
                    break;
                case 2:
                case 3:
                    verifier = new PortalVerifier(this, verifyCallback, verifyTarget, network);
                    break;
                case 4:
                    verifier = new TataDocomoVerifier(this, verifyCallback, verifyTarget, network);
                    break;
                case 5:
                    verifier = new JoisPortalVerifier(this, verifyCallback, verifyTarget, network);
                    break;
                case 6:
                    verifier = new VodafoneVerifier(this, verifyCallback, verifyTarget, network);
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate( ) {
        super.onCreate();

        // Every received SMS code goes to the current verifier while it runs. Codes that arrive
        // while none runs are dropped.
        smsReceiver = new SMSReceiver() {
            @Override
            public void onCodeReceived(String code) {
                if (verifier != null && verifier.isRunning()) {
                    verifier.onAuthenticate(code);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // 1000 is the highest priority an app filter normally uses, so this receiver gets the
        // ordered SMS broadcast ahead of lower-priority receivers.
        filter.setPriority(1000);
        registerReceiver(smsReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in onCreate; clearing the field keeps a second
        // onDestroy from unregistering it again.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onDestroy();
    }
}
