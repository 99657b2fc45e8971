/*
 * Keeps at most one crash report. The handler writes it to a preference key, replacing any earlier
 * report, and then passes the crash on to the handler that was installed before. start installs
 * the handler once per process and posts an upload on the SDK executor. The stored report is
 * cleared only after a 2xx response, so a failed upload is retried on the next start.
 */
package com.talbenix.sdk.internal.utils;

import android.content.Context;
import android.util.Log;

import com.talbenix.sdk.internal.adserver.AdServerUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Records an uncaught exception in the SDK preferences before the process dies, and sends the
 * recorded report to the talbenix server (POST /talbenix/error) on the next start.
 */
public final class ErrorReporter implements Thread.UncaughtExceptionHandler {
    private static final String PENDING_KEY = "talbenix_pending_error";
    private static ErrorReporter instance;
    private Context context;
    private Thread.UncaughtExceptionHandler previous;
    private boolean installed;

    private ErrorReporter(Context context) {
        this.context = context;
    }

    public static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorReporter(context);
        }
        // The latest context replaces the one given first, so both start and the crash handler use
        // the most recent one.
        instance.context = context;
        return instance;
    }

    /** Installs the handler once, and sends a report left by an earlier crash. */
    public synchronized void start() {
        if (!installed) {
            // Remembered so that the crash still reaches the platform's default handling after the
            // report is saved.
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            installed = true;
        }
        // Copied into a final local, so the posted task uses the context current at this call even
        // if getInstance swaps it later.
        final Context ctx = context;
        TaskExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sendPending(ctx);
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Built from whatever AppConfig holds at crash time; fields not yet set appear as the text
        // "null" through string concatenation.
        String report = "time=" + System.currentTimeMillis() + "\npackage=" + AppConfig.packageName
                + "\napp_key=" + AppConfig.appKey + "\ndevice=" + AppConfig.deviceInfo
                + "\nthread=" + thread.getName() + "\n" + Log.getStackTraceString(e);
        AdServerUtils.savePrefString(context, PENDING_KEY, report);
        // If no handler existed before, nothing else runs after the report is saved.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    private static void sendPending(Context ctx) {
        String report = AdServerUtils.getPrefString(ctx, PENDING_KEY, null);
        if (report == null) {
            return;
        }
        try {
            HttpURLConnection conn = AdServerUtils.openServer("/talbenix/error");
            try {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(report.getBytes("UTF-8"));
                }
                // Any status from 200 to 299 divides to 2 and counts as delivered; other statuses
                // and IOExceptions keep the report for the next start.
                if (conn.getResponseCode() / 100 == 2) {
                    AdServerUtils.savePrefString(ctx, PENDING_KEY, null);
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Logger.error("error report not sent: " + e.getMessage());
        }
    }
}
