/*
 * A Runnable that builds a new InitTask on each run until a process-wide count reaches
 * MAX_RETRIES; the task is not kept, so its constructor starts the work.
 */
package com.talbenix.sdk;

import com.talbenix.sdk.internal.task.InitTask;
import com.talbenix.sdk.internal.utils.Logger;

/**
 * Collects the device info again while the Android id is missing, at most MAX_RETRIES times per
 * process; after that the SDK goes on without device info.
 */
public class InitRetryRunnable implements Runnable {
    private static final int MAX_RETRIES = 3;
    /**
     * Static, so all instances share one count: after three runs, the fourth only logs.
     */
    private static int retries;
    private final TalbenixAdSDK sdk;

    public InitRetryRunnable(TalbenixAdSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        if (retries >= MAX_RETRIES) {
            Logger.error("no Android id after " + MAX_RETRIES + " retries, going on without device info");
            return;
        }
        retries++;
        new InitTask(sdk.getContext());
    }
}
