package com.lanrolin.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;

public class PhoenixService extends Service {

    private String TAG = PhoenixService.class.getSimpleName();
    /**
     * MSG_ALIVE keeps a 30 s heartbeat going; MSG_CHECK_SERVICES restarts the watched services
     * when they are missing.
     */
    private final int MSG_ALIVE = 1, MSG_CHECK_SERVICES = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.sendEmptyMessage(MSG_ALIVE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand");
        mHandler.sendEmptyMessage(MSG_CHECK_SERVICES);
        // The default return value is START_STICKY for current target SDKs, so the system may
        // recreate this service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * A no-argument Handler binds to the creating thread's looper, which is the main thread for a
     * service.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ALIVE:
                    Logger.d(TAG, "I\'m alive");
                    // Each heartbeat also runs a check right away.
                    mHandler.sendEmptyMessage(MSG_CHECK_SERVICES);

                    // Pending heartbeats are removed first, so only one delayed MSG_ALIVE is
                    // queued at a time even if several are sent.
                    mHandler.removeMessages(MSG_ALIVE);
                    Message message = new Message();
                    message.what = MSG_ALIVE;
                    mHandler.sendMessageDelayed(message, 30 *1000);
                    break;

                case MSG_CHECK_SERVICES:
                    boolean isManageServiceStart = CommUtil.isServiceRunning(PhoenixService.this, WifiManageService.class.getName());
                    boolean isFirst = AppPreferences.isFirst(PhoenixService.this);
                    Logger.d(TAG, "MSG_PHOENIX  name:" + WifiManageService.class.getName() + " isServiceStart = " + isManageServiceStart + " isFirst= " + isFirst);
                    // Nothing is restarted while the first-run flag is set.
                    if (!(isManageServiceStart) && !isFirst) {
                        Logger.i(TAG,"MSG_PHOENIX isManageServiceStart:" + isManageServiceStart + "  restart");
                        Intent intent = new Intent(PhoenixService.this, WifiManageService.class);
                        intent.putExtra("flag", 0);
                        startService(intent);
                    }
                    boolean isRecordUploadServiceStart = CommUtil.isServiceRunning(PhoenixService.this, RecordUploadService.class.getName());
                    Logger.d(TAG, "MSG_PHOENIX  name:" + RecordUploadService.class.getName() + " isRecordUploadServiceStart = " + isRecordUploadServiceStart + " isFirst= " + isFirst);
                    if (!(isRecordUploadServiceStart)&& !isFirst) {
                        Logger.i(TAG, "MSG_PHOENIX isManageServiceStart:" + isRecordUploadServiceStart + "  restart");
                        Intent intent = new Intent(PhoenixService.this, RecordUploadService.class);
                        startService(intent);
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A check is queued from onDestroy; because the handler is on the main looper, it still
        // runs if the process stays alive.
        mHandler.sendEmptyMessage(MSG_CHECK_SERVICES);
        Logger.d(TAG,"onDestroy");
    }
}
