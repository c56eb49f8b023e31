package com.braletro.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each task on a worker of its own, so a long task never holds up another.
 */
public class ThreadPoolUtil {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        pool.execute(task);
    }
}
