package com.garvobex.onesdk.common.utils;

import android.util.Log;

/**
 * The SDK's log, tag "BtOneSDK".
 */
public class LogUtil {
    private static final String TAG = "BtOneSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /** Error log; a null message is logged as "null". */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** Always-on information log. */
    public static void p(String msg) {
        Log.i(TAG, msg);
    }
}
