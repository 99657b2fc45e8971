/*
 * Polls on its own background thread every few seconds to find which package is in the foreground
 * and which uids belong to it, keeping the result in static fields that other code reads through
 * getUids and isOnLauncher. The constructor looks up system services and the launcher package,
 * then starts the thread and posts the first pass. Each pass reschedules itself until stop clears
 * the queue and quits the thread. On Lollipop and later it takes the newest usage entry whose
 * launch count and last-used time both grew, otherwise it falls back to process lists or the top
 * running task. After each pass it starts LockScreenService when the user arrives at or leaves the
 * launcher.
 */
package com.lanrolin.utils.process;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrolin.services.LockScreenService;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.AppPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class RunningAppTask implements Runnable {
    /**
     * run clears and refills this list while holding its monitor, so a reader that also locks it
     * never sees it between clear and add.
     */
    private static List<Integer> uids = new ArrayList<>();
    private static String launcherPkg;
    /**
     * Static, so it holds whatever the latest pass wrote; run seeds it with launcherPkg while it
     * is still empty.
     */
    private static String currentPkg;
    /**
     * Keyed by last-used timestamp, so lastKey gives the newest qualifying entry; it is kept
     * across passes, so a query that returns nothing still reports the previous foreground
     * package.
     */
    SortedMap<Long, UsageStats> sortedStats;
    /**
     * Per-package launch count and last-used time already seen; an entry qualifies only when it
     * exceeds both.
     */
    Map<String, Integer> launchCounts;
    Map<String, Long> lastUsedTimes;
    private static final String TAG = "GetRunningAppTask";
    private UsageStatsManager usageStatsManager = null;
    private ActivityManager activityManager;
    private Context context;
    private Handler workerHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread workerThread;
    /**
     * Starts true, so a first pass inside an app sends flag 2 and a first pass on the launcher
     * sends nothing.
     */
    private boolean wasOnLauncher = true;

    public RunningAppTask(Context context) {
        this.sortedStats = new TreeMap<>();
        this.launchCounts = new HashMap<>();
        this.lastUsedTimes = new HashMap<>();

        this.context = context;
        activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The literal is the value of Context.USAGE_STATS_SERVICE; below Lollipop this stays
            // null and run uses the running-task branch.
            usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
        }
        launcherPkg = CommUtil.getLauncherPackage(context);
        Logger.debug(TAG, "launcherPkg = " + launcherPkg);
        // Polling begins as soon as the object is built; every pass runs on the worker thread.
        startThread();
    }

    public static List<Integer> getUids() {
        return uids;
    }

    /**
     * True only when the last detected package is the launcher package or the fixed second package
     * below; false when nothing has been detected yet.
     */
    public static boolean isOnLauncher() {
        boolean isOnLauncher = false;

        if (currentPkg != null) {
            Logger.debug(TAG, "isOnLauncher launcherPkg = " + launcherPkg
                    + " mCurrentPkg = " + currentPkg);
            if (currentPkg.equals(launcherPkg) || currentPkg.equals("com.google.android.googlequicksearchbox")) {
                isOnLauncher = true;
            }
        }

        return isOnLauncher;
    }

    private void startThread() {
        // Builds the worker only when a handler or the thread is missing, so the constructor's
        // call creates a single thread per instance.
        if (workerHandler == null || workerThread == null ||
                mainHandler == null) {
            workerThread = new HandlerThread("getRunningApp", 5);
            workerThread.start();

            workerHandler = new Handler(workerThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());

            workerHandler.post(this);
        }

    }

    @Override
    public void run() {
        // The whole pass runs under the uids monitor, so the list and currentPkg change together
        // for readers that lock it.
        synchronized (uids) {
            if (TextUtils.isEmpty(currentPkg)) {
                currentPkg = launcherPkg;
            }
            Logger.debug(TAG, "run ");
            // 如果是5.0之上的系统
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && usageStatsManager != null) {
                long endTime = System.currentTimeMillis();
                // Only the last 5 seconds are queried, but the daily interval returns the day's
                // buckets that overlap that window.
                long beginTime = endTime - 5000;
                Logger.debug(TAG, "beginTime = " + beginTime + " endTime = " + endTime);
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                        beginTime, endTime);
                Logger.debug(TAG, "stats = " + stats);
                // Uses usage data when this query returned some or an earlier pass left a result;
                // otherwise it falls back to process lists.
                if (stats != null && !stats.isEmpty() || this.sortedStats.size() > 0) {
                    if (stats != null && !stats.isEmpty()) {
                        // Cleared only when fresh stats exist, so an empty query keeps the last
                        // result.
                        this.sortedStats.clear();
                        for (UsageStats app : stats) {
                            int mLaunchCount = 0;

                            // launch count is a hidden field, read via reflection
                            try {
                                // If reflection fails, mLaunchCount stays 0 and can never exceed
                                // lastCount, so that entry is ignored.
                                Field field = app.getClass().getDeclaredField(
                                        "mLaunchCount");
                                mLaunchCount = (Integer) field.get(app);
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                            int lastCount = 0;
                            if (launchCounts.containsKey(app.getPackageName())) {
                                lastCount = launchCounts
                                        .get(app.getPackageName());
                            }
                            long lastTime = 0;
                            if (lastUsedTimes.containsKey(app.getPackageName())) {
                                lastTime = lastUsedTimes.get(app
                                        .getPackageName());
                            }
                            Logger.debug(
                                    TAG,
                                    "name = "
                                            + app.getPackageName()
                                            + " disc = "
                                            + app.describeContents()
                                            + " background = " + app.getTotalTimeInForeground()
                                            + " lasttime stap = " + app.getLastTimeStamp()
                                            + " last used = " + app.getLastTimeUsed()
                                            + " last_count = "
                                            + lastCount
                                            + " mLaunchCount = " + mLaunchCount);
                            // Example: a package stored with count 3 at time 1000 qualifies with
                            // count 4 at 1500, which becomes its new baseline; a later entry still
                            // at count 3 is skipped even if its time advanced.
                            if (app.getLastTimeUsed() > lastTime
                                    && mLaunchCount > lastCount) {
                                launchCounts.put(app.getPackageName(),
                                        mLaunchCount);
                                lastUsedTimes.put(app.getPackageName(),
                                        app.getLastTimeUsed());
                                // Two packages with the same timestamp share a key, and the later
                                // one overwrites the earlier.
                                sortedStats.put(app.getLastTimeUsed(), app);
                            }

                        }
                    }
                    if (sortedStats != null && !sortedStats.isEmpty()) {
                        // The newest qualifying timestamp decides the foreground package.
                        currentPkg = sortedStats.get(sortedStats.lastKey())
                                .getPackageName();
                        Logger.debug(TAG, "mSortedMap mCurrentPkg = "
                                + currentPkg + " mSortedMap.lastKey() = "
                                + sortedStats.lastKey());

                        int uid = -1;
                        try {
                            uid = context.getPackageManager().getApplicationInfo(
                                    currentPkg,
                                    PackageManager.GET_META_DATA).uid;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed lookup leaves the previous uids in place rather than emptying
                        // the list.
                        if (uid != -1) {
                            uids.clear();
                            uids.add(uid);
                        }
                    }
                } else {
                    // In this fallback, currentPkg is not updated; uids gets every listed process
                    // uid on M and later, or only foreground and visible ones below M.
                    uids.clear();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        List<AndroidAppProcess> processes = ProcessUtils.getRunningAppProcesses(context);
                        if (processes == null ||
                                processes.size() == 0) {
                            // An empty list retries in 2 seconds and skips updateSpeedBall;
                            // returning here also skips the 3-second reschedule, so only one pass
                            // stays queued.
                            workerHandler.postDelayed(this, 2000);
                            return;
                        }
                        for (AndroidAppProcess process : processes) {
                            Logger.debug(TAG, "getRunningAppUid process = "
                                    + process.getName());

                            uids.add(process.uid);
                        }
                    } else {
                        List<ActivityManager.RunningAppProcessInfo> executingApps = activityManager
                                .getRunningAppProcesses();
                        if (executingApps == null || executingApps.size() == 0) {
                            workerHandler.postDelayed(this, 2000);
                            return;
                        }
                        for (ActivityManager.RunningAppProcessInfo info : executingApps) {
                            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                    || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                                uids.add(info.uid);
                            }
                        }
                    }
                }
            } else {
                // Below Lollipop, getRunningTasks(1) returns the top task, whose activity's
                // package becomes currentPkg.
                uids.clear();
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);

                if (runningTasks != null && runningTasks.size() > 0
                        && runningTasks.get(0).topActivity != null) {
                    try {
                        ComponentName componentName = runningTasks.get(0).topActivity;
                        currentPkg = componentName.getPackageName();
                        uids.add(context.getPackageManager().getApplicationInfo(
                                componentName.getPackageName(),
                                PackageManager.GET_META_DATA).uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Logger.debug(TAG, "mCurrentPkg = " + currentPkg);

            try {
                // Errors from the preference reads or the service start are swallowed so the loop
                // keeps its schedule.
                updateSpeedBall();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Self-rescheduling keeps the poll alive; only stop breaks the loop.
            workerHandler.postDelayed(this, 3000);
        }
    }

    /**
     * Removes all queued passes before quitting the looper; a pass already running still finishes,
     * and its repost to the quit looper is dropped.
     */
    public void stop() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }

    /**
     * Sends flag 1 on arriving at the launcher and, when isSpeedLauncher is set, flag 2 on leaving
     * it. wasOnLauncher is updated only while the speed ball is on, so turning it on later
     * compares against the state saved when it was last on.
     */
    private void updateSpeedBall() {
        boolean speedBallOn = AppPreferences.isSpeedBallOn(context);

        if (speedBallOn) {
            if (isOnLauncher() && !wasOnLauncher) {
                Intent localIntent = new Intent(context,
                        LockScreenService.class);
                localIntent.putExtra("flag", 1);
                context.startService(localIntent);
            }

            if (AppPreferences.isSpeedLauncher(context)) {
                if (!isOnLauncher()
                        && wasOnLauncher) {
                    Intent localIntent = new Intent(context,
                            LockScreenService.class);
                    localIntent.putExtra("flag", 2);
                    context.startService(localIntent);
                }
            }

            wasOnLauncher = isOnLauncher();
        }
    }
}
