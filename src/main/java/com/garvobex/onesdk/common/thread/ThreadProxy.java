package com.garvobex.onesdk.common.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on a worker thread.
 */
public class ThreadProxy {
    private static ThreadProxy instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadProxy() {
    }

    public static synchronized ThreadProxy getInstance() {
        if (instance == null) {
            instance = new ThreadProxy();
        }
        return instance;
    }

    /** Posts the work to the main looper. */
    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Runs the work on a worker thread. */
    public void runOnAsyncThread(Runnable runnable) {
        executor.execute(runnable);
    }
}
