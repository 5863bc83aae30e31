/*
 * Stores and reads boolean flags in the private shared preferences file "obb", always through the
 * application context.
 */
package com.garvobex.sdk.obb.util;

import android.content.Context;

public class SpUtil {

    private static final String SP_FILE_NAME = "obb";

    public static void putBoolean(Context context, String key, boolean value) {
        context.getApplicationContext().getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, so a file that was never flagged counts as not validated.
        return context.getApplicationContext().getSharedPreferences(SP_FILE_NAME,
                Context.MODE_PRIVATE).getBoolean(key, false);

    }
}
