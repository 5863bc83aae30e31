/*
 * Runs a Runnable on the main thread: directly if the caller is already on it, otherwise posted to
 * a Handler bound to the main Looper.
 */
package com.garvobex.sdk.obb.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    public static Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * 主线程运行Runnable
     * @param runnable Runnable,操作UI或其它
     */
    public static void runOnUi(Runnable runnable) {
        // On the main thread the runnable runs inline before this returns; from other threads it
        // is queued and the caller does not wait for it.
        if (Looper.myLooper() != Looper.getMainLooper())
            runOnMainQueue(runnable);
        else
            runnable.run();
    }

    private static void runOnMainQueue(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }
}
