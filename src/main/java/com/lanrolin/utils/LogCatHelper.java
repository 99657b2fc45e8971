/*
 * Captures the current logcat buffer on a background thread, clears the buffer afterwards, and
 * hands the captured text to a callback. The callback runs on that background thread, not the main
 * thread, so UI work inside it has to be posted to the main thread by the caller.
 */
package com.lanrolin.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogCatHelper {
    public void readLogcat(final LogCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("LogCatUtil", "--------func start--------");

                Process process_catch = null;
                Process process_clear = null;
                try {
                    List<String> processArray = new ArrayList<String>();
                    processArray.add("logcat");
                    processArray.add("-d");
                    processArray.add("time");

                    List<String> processArrayClear = new ArrayList<String>();
                    processArrayClear.add("logcat");
                    processArrayClear.add("-c");

                    // The arguments go in as an array, so no shell parsing happens; -d makes
                    // logcat dump and exit, which lets the read loop below end at end of stream.
                    process_catch = Runtime.getRuntime().exec(
                            processArray.toArray(new String[processArray.size()]));
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(process_catch.getInputStream(), "UTF-8"));
                    StringBuffer out = new StringBuffer();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Every line is kept with a trailing newline, so the whole dump sits in
                        // memory at once and grows with the buffer size.
                        out.append(line).append("\n");
                    }
                    try {
                        // The buffer is cleared once, after it has been read.
                        process_clear = Runtime.getRuntime()
                                .exec(processArrayClear.toArray(new String[processArrayClear.size()]));
                    } catch (Exception e) {
                        // A failed clear is only logged; the captured text is still delivered.
                        e.printStackTrace();
                        Logger.debug("LogCatUtil", "process_clear e = " + e.toString());
                    }
                    // A null callback is allowed, in which case the log is read and cleared but
                    // goes nowhere; if reading fails, the outer catch skips the callback
                    // altogether.
                    if (callback != null) {
                        callback.onLogReady(out.toString());
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both child processes are destroyed whether or not reading succeeded.
                    if (process_catch != null) process_catch.destroy();
                    if (process_clear != null) process_clear.destroy();
                }
                Logger.debug("LogCatUtil", "--------func end--------");
            }
        }).start();
    }

    /**
     * Receives the whole dump as one string, with lines separated by \n.
     */
    public interface LogCallback {
        void onLogReady(String content);
    }
}
