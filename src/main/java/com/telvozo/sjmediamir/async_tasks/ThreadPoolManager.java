/*
 * Holds one process-wide fixed pool of 16 worker threads, created when the class loads, for
 * running Runnables off the caller's thread. Work goes through execute or the exposed executor.
 * Tasks beyond the 16 busy threads wait in an unbounded queue rather than being rejected.
 */
package com.telvozo.sjmediamir.async_tasks;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static ThreadPoolManager singleton = new ThreadPoolManager();

    /**
     * Core and maximum sizes are equal, so this timeout would only apply to threads above the core
     * count; with the defaults, none are ever created.
     */
    private final int KEEP_ALIVE_TIME = 10;
    private final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    private final int NUMBER_OF_CORES = 16;
    private final BlockingQueue<Runnable> decodeQueue;
    private final ThreadPoolExecutor threadPoolExecutor;

    private ThreadPoolManager() {
        decodeQueue = new LinkedBlockingDeque<>();

        threadPoolExecutor = new ThreadPoolExecutor(
                NUMBER_OF_CORES,
                NUMBER_OF_CORES,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                decodeQueue);
    }

    public static ThreadPoolManager getInstance() {
        return singleton;
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    public void execute(Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }
}
