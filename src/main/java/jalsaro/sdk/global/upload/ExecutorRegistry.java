/*
 * Hands out thread pools under one lock: a single-thread default pool for retry passes, and one
 * three-thread pool per record URL, each made on first request and kept for reuse.
 */
package jalsaro.sdk.global.upload;

class ExecutorRegistry {
    private static android.support.v4.util.ArrayMap<String, TaskExecutor> executorMap = new android.support.v4.util.ArrayMap<>();
    private static final Object lock = new Object();
    private static TaskExecutor defaultExecutor = null;

    static TaskExecutor getDefaultExecutor() {
        synchronized (lock) {
            if (null == defaultExecutor) {
                defaultExecutor = new TaskExecutor(1, 1, 5L);
            }
            return defaultExecutor;
        }
    }

    static TaskExecutor getExecutor(String url) {
        synchronized (lock) {
            // The key is the record's path before the server base is added.
            TaskExecutor executor = executorMap.get(url);
            if (null == executor) {
                executor = new TaskExecutor(3, 3, 5L);
                executorMap.put(url, executor);
            }
            return executor;
        }
    }
}
