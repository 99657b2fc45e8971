/*
 * Common base for the app's screens that ties lifecycle callbacks to shared services. It stays
 * registered with the event bus from onCreate to onDestroy, passes resume, pause and touch events
 * to Bugtags, and starts and ends a tracking session in onStart and onStop. It keeps resumed and
 * destroyed flags that callers can query. It also detects the app moving to the background through
 * the shared AppState.foreground flag, and offers small helpers for text and back buttons.
 */
package com.lanrolin.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.utils.AppState;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.http.ReinforcedHttpClient;

import jalsaro.sdk.global.FDSdk;

public class BaseActivity extends AppCompatActivity {

    private boolean resumed;
    private boolean destroyed;

    public boolean userFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        // Registration here is balanced by the unregister in onDestroy; subclasses overriding
        // either method must call super.
        BusProvider.getBus().register(this);
    }

    /**
     * Not generic, as the generated subclasses' view lookup (HasViews) declares it.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public ReinforcedHttpClient getHttpClient() {
        return ReinforcedHttpClient.getInstance(this);
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("BaseActivity", "activity life onResume");
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        FDSdk.getInstance().onStart(this, root);
        Bugtags.onResume(this);
        // When one screen opens another, the new screen's onResume sets this back to true before
        // the old screen's onStop reads it.
        AppState.foreground = true;
        resumed = true;
        // Set only by this instance's own onStop, so the return event is logged when this same
        // screen comes back from the background.
        if (wasInBackground) {
            FlurryTracker.logEvent("app_start_backstage");
            wasInBackground = false;
        }
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onPause() {
        Logger.info("BaseActivity", "activity life onPause");
        FDSdk.getInstance().onStop();
        super.onPause();
        Bugtags.onPause(this);
        resumed = false;
        // Cleared here and set again by the next screen to resume; if none resumes before onStop,
        // the app is treated as having gone to the background.
        AppState.foreground = false;
    }

    @Override
    public void finish() {
        super.finish();
        Logger.info("BaseActivity", "finish");
        // Marks a deliberate close so onStop does not count it as a move to the background.
        userFinished = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("BaseActivity", "activity life onStart");
        FlurryTracker.startSession(this);
    }

    boolean wasInBackground = false;
    @Override
    protected void onStop() {
        Logger.warn("BaseActivity", "activity life onStop");
        // Example: pressing Home runs onPause (foreground false) and then onStop with userFinished
        // false, so this branch runs; finishing a screen sets userFinished and skips it.
        if(!AppState.foreground && !userFinished) {
            Logger.warn("onStop", "background");
            wasInBackground = true;
            FlurryTracker.logEvent("app_back_backstage");
            LogUploader.events.add("A1");
            LogUploader.startWifiManageService(this);
        }
        FlurryTracker.endSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    public void setTextFromRes(TextView target, int sourceResId) {
        setTextSafely(target, getString(sourceResId));
    }

    public void setBackButton(ImageView backButton, int drawableId, View.OnClickListener listener) {
        // A drawableId of 0 or less keeps the button's current image and only sets the listener.
        if (drawableId > 0) {
            backButton.setImageResource(drawableId);
        }
        backButton.setOnClickListener(listener);
    }

    public void setTextSafely(TextView target, String text) {
        if (target != null) {
            target.setText(text);
        }
    }
}
