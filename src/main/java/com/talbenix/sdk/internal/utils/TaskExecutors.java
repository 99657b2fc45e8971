/*
 * One shared pool of three daemon threads runs all the SDK's background work. Further tasks wait
 * in the pool's queue, and daemon threads never keep the process alive.
 */
package com.talbenix.sdk.internal.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's background threads (config fetch, device info, error upload).
 */
public final class TaskExecutors {
    private static final AtomicInteger count = new AtomicInteger();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The counter gives each new thread a distinct name numbered from 1 in creation order,
            // e.g. talbenix-task-1.
            Thread t = new Thread(r, "talbenix-task-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private TaskExecutors() {
    }

    public static Executor getExecutor() {
        return executor;
    }
}
