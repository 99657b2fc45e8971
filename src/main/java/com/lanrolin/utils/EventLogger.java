package com.lanrolin.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Keeps a local copy of what the server did not confirm (feedback, reports): one line per entry,
 * "time<TAB>content", appended to CommUtil.ROOT_DIR/log/&lt;type&gt;.log.
 */
public class EventLogger {

    public static synchronized void writeLog(String content, String type) {
        File dir = new File(CommUtil.ROOT_DIR, "log");
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.warn("EventLogger", "cannot create " + dir);
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, type + ".log"), true), "UTF-8");
            writer.write(System.currentTimeMillis() + "\t" + content.replace('\n', ' ') + "\n");
        } catch (IOException e) {
            Logger.error("EventLogger", "writeLog " + type + ": " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
