package com.lanrolin.services;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.windows.FloatingBallView;

/**
 * Hosts the floating speed ball. RunningAppTask starts it with flag 1 when the user lands on the
 * launcher and with flag 2 when the user leaves it (only while the ball is set to show on the
 * launcher alone); any other start shows the ball too. While shown, the ball gets the device's
 * download speed every second. With the speed ball switched off the service hides it and stops.
 */
public class LockScreenService extends Service {

    private static final String TAG = "LockScreenService";
    private static final long SPEED_INTERVAL = 1000;

    private FloatingBallView ballView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastRxBytes = -1;
    private final Runnable speedTask = new Runnable() {
        @Override
        public void run() {
            long rxBytes = TrafficStats.getTotalRxBytes();
            long speed = lastRxBytes < 0 || rxBytes < lastRxBytes ? 0 : (rxBytes - lastRxBytes) * 1000 / SPEED_INTERVAL;
            lastRxBytes = rxBytes;
            String[] text = CommUtil.formatSpeed(speed);
            ballView.setSpeedText(text[0]);
            ballView.setSpeedUnit(text[1] + "/s");
            handler.postDelayed(this, SPEED_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ballView = new FloatingBallView(this, "0");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int flag = intent == null ? 0 : intent.getIntExtra("flag", 0);
        Logger.d(TAG, "onStartCommand flag = " + flag);
        if (!AppPreferences.isSpeedBallOn(this)) {
            stopSelf();
        } else if (flag == 2 && AppPreferences.isSpeedLauncher(this)) {
            hideBall();
        } else {
            ballView.show();
            handler.removeCallbacks(speedTask);
            handler.post(speedTask);
        }
        return START_STICKY;
    }

    private void hideBall() {
        handler.removeCallbacks(speedTask);
        ballView.hideDetail();
        ballView.hide();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        hideBall();
        super.onDestroy();
    }
}
