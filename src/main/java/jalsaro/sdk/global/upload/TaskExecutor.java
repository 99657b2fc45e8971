/*
 * Runs tasks on a thread pool that is made on first use and made again if it has been shut down.
 */
package jalsaro.sdk.global.upload;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private ThreadPoolExecutor executor;
    private int corePoolSize;
    private int maxPoolSize;
    private long keepAliveMillis;

    TaskExecutor(int corePoolSize, int maxPoolSize, long keepAliveMillis) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveMillis = keepAliveMillis;
    }

    public synchronized void execute(Runnable command) {
        if (command == null) return;
        if (null == executor || executor.isShutdown()) {
            // With an unbounded queue, no threads beyond the core size ever start, so maxPoolSize
            // has no effect and extra tasks wait in line; the keep-alive is read as milliseconds.
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        }
        executor.execute(command);
    }
}
