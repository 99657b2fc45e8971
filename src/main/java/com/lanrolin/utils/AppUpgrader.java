/*
 * Queues APK downloads and tracks them in memory by download id and type. download enqueues the
 * request, records the id and registers the completion receiver once on the application context.
 * The receiver removes the id, clears the persisted entry, posts the finish event and, for app
 * upgrades, launches the package installer. The running map is shared by callers and the receiver,
 * so both access it under the instance lock.
 */
package com.lanrolin.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.DownloadEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads an APK with the system DownloadManager. Running downloads are listed in
 * AppPreferences as "id/fileName" and announced with a DownloadEvent when they start and end; a
 * finished app upgrade opens the installer.
 */
public class AppUpgrader {

    public enum DownloadType {
        UPGRADE_APP, H5_DOWNLOAD
    }

    private static AppUpgrader instance;
    private final Context context;
    private final DownloadManager downloadManager;
    /**
     * Holds only ids queued by this instance; a completion for any other download finds no entry
     * and the receiver ignores it.
     */
    private final Map<Long, DownloadType> running = new HashMap<>();
    private boolean receiverRegistered;

    private AppUpgrader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized AppUpgrader getInstance(Context context) {
        // Compares against the application context, so callers may pass any Activity; a new
        // instance, with an empty map, appears only when the application context differs.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppUpgrader(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void download(String url, DownloadType type) {
        if (TextUtils.isEmpty(url)) {
            Logger.warn("AppUpgrader", "no url to download");
            return;
        }
        // The name guessed from the URL serves as the notification title, the stored file name and
        // the suffix of the persisted "id/fileName" entry.
        String fileName = URLUtil.guessFileName(url, null, "application/vnd.android.package-archive");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        long id = downloadManager.enqueue(request);
        // Recorded before the receiver is registered, so the receiver can match this id when its
        // completion broadcast arrives.
        running.put(id, type);
        registerReceiver();
        AppPreferences.addDownloadId(context, id + "/" + fileName);
        Logger.info("AppUpgrader", "download " + id + " " + url + " as " + type);
        BusProvider.getBus().post(new DownloadEvent(id, type));
    }

    private void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33, dynamically registered receivers must declare an export flag; the
        // completion broadcast is sent by the system download provider, outside this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(completeReceiver, filter);
        }
        receiverRegistered = true;
    }

    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // -1 marks a missing extra; like any id not in running, it ends at the null check
            // below.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadType type;
            synchronized (AppUpgrader.this) {
                type = running.remove(id);
            }
            if (type == null) {
                return;
            }
            AppPreferences.removeDownloadId(context, String.valueOf(id));
            BusProvider.getBus().post(new DownloadEvent(id, type));
            // Null when the download did not succeed, in which case the finish event has still
            // been posted but no installer opens.
            Uri apk = downloadManager.getUriForDownloadedFile(id);
            if (type == DownloadType.UPGRADE_APP && apk != null) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apk, "application/vnd.android.package-archive");
                // NEW_TASK is required because the start comes from the application context; the
                // read grant lets the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        }
    };
}
