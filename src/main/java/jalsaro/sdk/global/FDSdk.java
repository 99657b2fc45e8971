package jalsaro.sdk.global;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import jalsaro.sdk.global.device.DeviceInfoTask;
import jalsaro.sdk.global.device.UserActionTracker;
import jalsaro.sdk.global.util.Logger;
import jalsaro.sdk.global.util.SessionHolder;
import jalsaro.sdk.global.util.SharedPrefs;

import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Process-wide entry point; every tracker call uses the Context stored by init, so init must run
 * first.
 */
public class FDSdk {

    /**
     * Set only by init; until then the tracker calls below receive null.
     */
    public static Context CTX = null;
    private static FDSdk sInstance = null;

    public static FDSdk getInstance() {
        // Double-checked creation: the outer check skips locking once built, the inner one stops
        // two threads from both creating an instance.
        if (sInstance == null) {
            synchronized (FDSdk.class) {
                if (sInstance == null) {
                    sInstance = new FDSdk();
                }
            }
        }
        return sInstance;
    }

    /**
     * 초기화 init
     */
    public void init(Context context) {
        CTX = context;
        // A fresh session id is created on every init call, not once per install.
        SessionHolder.sessionId = UUID.randomUUID().toString();
        // Device info is collected only while the stored "onInit" flag is false.
        boolean isOnInit = SharedPrefs.getBoolean(context, "onInit", false);
        Log.e("Init", "isOnInit :" + isOnInit);
        if (!isOnInit) {
            try {
                // The task runs on a new cached thread pool each time; any exception it throws
                // here is only printed.
                new DeviceInfoTask(context).execute(Executors.newCachedThreadPool());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 광고 활동 추적 시작 메소드
     * Monitoring start for advertisement screen
     */
    public void onStart(Activity activity, final ViewGroup viewGroup) {
        UserActionTracker.getInstance(CTX).startSession(activity, viewGroup);
    }

    /**
     * Same as onStart, but starts a named scene session instead of the default one.
     */
    public void onStart(Activity activity, final ViewGroup viewGroup, String sessionName) {
        UserActionTracker.getInstance(CTX).startSceneSession(activity, viewGroup, sessionName);
    }

    /**
     * 광고 활동 추적 중지 메소드
     * Monitoring stop for advertisement screen
     */
    public void onStop() {
        UserActionTracker.getInstance(CTX).uploadSessions();
    }


    /**
     * 레벨 설정 설정 메소드
     * Level setting
     *
     * @param level (1-10 수치 int형식으로 전달) || 1-10 correct Integer format
     */
    public void reportRevenueLevel(int level) {
        // Accepts 1 to 10 inclusive; 0, negatives and 11 or more throw. The level is uploaded as
        // its decimal string, e.g. 7 becomes "7".
        if (level > 0 && level <= 10) {
            UserActionTracker.getInstance(CTX).uploadPayment(level + "");
        } else {
            throw new IllegalArgumentException("level value must between 1 and 10 ");
        }
    }


    /**
     * 레벨 설정 설정 메소드
     * Level setting
     *
     * @param level (1-10 수치 int형식으로 전달) || 1-10 correct Integer format
     */
    public void reportStageLevel(int level) {
        // Same 1 to 10 range and string form as reportRevenueLevel.
        if (level > 0 && level <= 10) {
            UserActionTracker.getInstance(CTX).uploadStage(level + "");
        } else {
            throw new IllegalArgumentException("level value must between 1 and 10 ");
        }
    }

    /**
     * Stored in shared preferences, so the values persist across launches until set again.
     */
    public void setAppInfo(Context context, String appKey, String channelId) {
        SharedPrefs.putString(context, "FDAppKey", appKey);
        SharedPrefs.putString(context, "FDChannelId", channelId);
    }

    public void setIsCollectAppInfo(Context context, boolean isCollect) {
        SharedPrefs.putBoolean(context, "FDisCollectAppInfo", isCollect);
    }

    public void setIsDebug(boolean isDebug) {
        Logger.setDebugEnabled(isDebug);
    }

    /**
     * All five values are written even when null, replacing earlier ones.
     */
    public void setReserveStr(Context context, String reserve1, String reserve2, String reserve3, String reserve4, String reserve5) {
        SharedPrefs.putString(context, "FDReserveStr1", reserve1);
        SharedPrefs.putString(context, "FDReserveStr2", reserve2);
        SharedPrefs.putString(context, "FDReserveStr3", reserve3);
        SharedPrefs.putString(context, "FDReserveStr4", reserve4);
        SharedPrefs.putString(context, "FDReserveStr5", reserve5);
    }

    public void setTrackerType(Context context, TrackerType type) {
        // Stores the enum constant name, e.g. "Adjust".
        SharedPrefs.putString(context, "FDTracker", type.toString());
    }

    public void userActive() {
        UserActionTracker.getInstance(CTX).uploadGeoInfo();
    }
}
