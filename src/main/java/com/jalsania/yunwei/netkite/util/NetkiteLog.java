package com.jalsania.yunwei.netkite.util;

import android.util.Log;

/**
 * Logging of the network monitor, under the tag "NetKite".
 */
public class NetkiteLog {
    private static final String TAG = "NetKite";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
