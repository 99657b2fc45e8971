/*
 * Gathers the package name, ANDROID_ID, manufacturer and model, OS release and locale on the SDK
 * executor and passes them to TalbenixAdSDK. The constructor schedules the work itself, so
 * creating an instance is enough to start it.
 */
package com.talbenix.sdk.internal.task;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.talbenix.sdk.TalbenixAdSDK;
import com.talbenix.sdk.internal.entity.DeviceInfo;
import com.talbenix.sdk.internal.utils.AppConfig;
import com.talbenix.sdk.internal.utils.TaskExecutors;

import java.util.Locale;

/**
 * Collects the device info on the SDK's executor as soon as it is created and hands it to
 * TalbenixAdSDK.onDeviceInfoLoaded.
 */
public final class InitTask implements Runnable {
    private final Context context;

    public InitTask(Context context) {
        this.context = context;
        // context is assigned before the task is submitted, so run always sees it.
        TaskExecutors.getExecutor().execute(this);
    }

    @Override
    public void run() {
        AppConfig.packageName = context.getPackageName();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        TalbenixAdSDK.getInstance().onDeviceInfoLoaded(new DeviceInfo(androidId, Build.MANUFACTURER + " " + Build.MODEL,
                Build.VERSION.RELEASE, Locale.getDefault().toString()));
    }
}
