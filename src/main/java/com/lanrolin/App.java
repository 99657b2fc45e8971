/*
 * Starts the process-wide SDKs once, when the application is created, and hands out one shared
 * analytics tracker. onCreate runs before any activity, so every screen finds these already set
 * up; the tracker is made lazily on the first getTracker call.
 */
package com.lanrolin;

import android.app.Application;

import com.bugtags.library.Bugtags;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanrolin.utils.udid.OpenUDID_manager;
import com.talbenix.sdk.TalbenixAdSDK;

import jalsaro.sdk.global.FDSdk;

/**
 * The application. Starts what every screen relies on and nothing else starts: the device's open
 * UDID, the analytics SDK (BaseActivity reports each screen to it), the ad SDK (its loaders read
 * the context it keeps), the Facebook SDK (the news page reads the share targets through its
 * context) and the bug reporter; keeps the analytics tracker.
 */
public class App extends Application {

    private static final String GA_TRACKING_ID = "UA-00000000-1";
    private static final String BUGTAGS_KEY = "lanrolin-wifi";

    private Tracker tracker;

    @Override
    public void onCreate() {
        // super.onCreate comes first; each SDK call after it gets this Application as its context.
        super.onCreate();
        // DeviceInfoUtils.getUdid takes no context, so the id is read once here.
        OpenUDID_manager.sync(this);
        FDSdk.getInstance().init(this);
        TalbenixAdSDK.getInstance().init(this);
        FacebookSdk.sdkInitialize(this);
        Bugtags.start(BUGTAGS_KEY, this, Bugtags.BTGInvocationEventNone);
    }

    /**
     * One tracker for the whole app, made on first use.
     */
    public synchronized Tracker getTracker() {
        // synchronized stops two first callers on different threads from each making a tracker;
        // every later call returns the same one.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return tracker;
    }
}
