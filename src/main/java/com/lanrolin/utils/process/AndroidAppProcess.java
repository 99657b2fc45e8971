/*
 * Immutable value for one running app process, holding its process name and the app's uid as
 * filled in by ProcessUtils.getRunningAppProcesses.
 */
package com.lanrolin.utils.process;

/**
 * A running app process: its process name and the app's uid.
 */
public class AndroidAppProcess {

    public final String name;
    public final int uid;

    public AndroidAppProcess(String name, int uid) {
        this.name = name;
        this.uid = uid;
    }

    public String getName() {
        return name;
    }
}
