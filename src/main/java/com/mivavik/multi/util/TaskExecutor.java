/*
 * Two static hooks, a cached thread pool for background work and a Handler on the main looper for
 * handing results back.
 */
package com.mivavik.multi.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and hands results back to it; init is called once at start.
 */
public final class TaskExecutor {
    private static ExecutorService background;
    private static Handler mainHandler;

    /**
     * Must run before runInBackground or runOnMainThread, whose fields are null until then.
     */
    public static void init() {
        background = Executors.newCachedThreadPool();
        // Runnables posted here run on the main thread, one at a time, in the order they were
        // posted.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void runInBackground(Runnable task) {
        background.execute(task);
    }

    public static void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }
}
