/*
 * Scans /proc for numeric process directories, reads each process's uid from its status file and
 * its command line from cmdline, and returns an AndroidAppProcess for every process whose uid lies
 * in the application range and maps to at least one package. readUid and readLine each open and
 * close their own reader, so an IOException on one process only skips that process. Every call
 * builds a new list, which is empty when /proc cannot be listed.
 */
package com.lanrolin.utils.process;

import android.content.Context;
import android.os.Process;

import com.lanrolin.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running app processes from /proc (the system no longer hands other apps' processes
 * to ActivityManager).
 */
public class ProcessUtils {

    private static final String TAG = "ProcessUtils";

    /**
     * Processes that run as an installed app (uid in the app range, uid known to the package manager).
     */
    public static List<AndroidAppProcess> getRunningAppProcesses(Context context) {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) {
            return processes;
        }
        for (File dir : dirs) {
            // Only directories named by digits are process ids; entries such as self or cpuinfo
            // are skipped.
            if (!dir.getName().matches("\\d+")) {
                continue;
            }
            try {
                int uid = readUid(new File(dir, "status"));
                // readUid gives -1 when the status file has no Uid: line, which falls below the
                // application range and so is skipped.
                if (uid < Process.FIRST_APPLICATION_UID || uid > Process.LAST_APPLICATION_UID
                        || context.getPackageManager().getPackagesForUid(uid) == null) {
                    continue;
                }
                // cmdline separates arguments with NUL bytes, so replacing them with spaces and
                // trimming turns "a.b:svc\0" into "a.b:svc"; a process with an empty cmdline is
                // left out.
                String name = readLine(new File(dir, "cmdline")).replace('\0', ' ').trim();
                if (!name.isEmpty()) {
                    processes.add(new AndroidAppProcess(name, uid));
                }
            } catch (IOException e) {
                // the process ended or may not be read
                Logger.verbose(TAG, "skip " + dir.getName() + ": " + e.getMessage());
            }
        }
        return processes;
    }

    private static int readUid(File status) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(status));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // The Uid line lists the real, effective, saved and filesystem uids, and the
                    // first one, the real uid, is taken; for example
                    // "Uid:\t10123\t10123\t10123\t10123" gives 10123.
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
            return -1;
        } finally {
            reader.close();
        }
    }

    private static String readLine(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line = reader.readLine();
            // An empty file gives "" rather than null, so the caller's replace and trim always get
            // a string.
            return line == null ? "" : line;
        } finally {
            reader.close();
        }
    }
}
