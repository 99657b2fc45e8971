package com.lanrolin.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.http.ReinforcedHttpClient;

/**
 * Uploads the Wi-Fi log queue: on each start and then every hour, at most once an hour (the last
 * upload time is kept in the preferences, so restarts do not send more often).
 */
public class RecordUploadService extends Service {

    private static final String TAG = "RecordUploadService";
    private static final long UPLOAD_INTERVAL = 60 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            uploadIfDue();
            handler.postDelayed(this, UPLOAD_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand");
        handler.removeCallbacks(uploadTask);
        handler.post(uploadTask);
        return START_STICKY;
    }

    private void uploadIfDue() {
        long now = System.currentTimeMillis();
        if (now - AppPreferences.getLastUploadTime(this) < UPLOAD_INTERVAL) {
            return;
        }
        AppPreferences.setLastUploadTime(this, now);
        LogUploader.uploadLogWifis(this, ReinforcedHttpClient.getInstance(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(uploadTask);
        super.onDestroy();
    }
}
