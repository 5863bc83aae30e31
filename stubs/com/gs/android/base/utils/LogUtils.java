// Stand-in for the channel SDK's log helper.
package com.gs.android.base.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "GSSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
