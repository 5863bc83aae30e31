package com.garvobex.seasdk.btcore.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class RunnableHandler {

    /**
     * Runs runnable on the main looper after ms milliseconds.
     */
    public static void postDelayed(Runnable runnable, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, ms);
    }
}
