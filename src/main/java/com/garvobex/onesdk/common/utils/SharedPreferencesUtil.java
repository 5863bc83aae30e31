package com.garvobex.onesdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in private SharedPreferences files, written at once (commit).
 */
public class SharedPreferencesUtil {
    private static SharedPreferences get(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** The value, or null when absent. */
    public static String getString(Context context, String file, String key) {
        return get(context, file).getString(key, null);
    }

    public static void setString(Context context, String file, String key, String value) {
        get(context, file).edit().putString(key, value).commit();
    }

    /** Removes the key; true when written. */
    public static boolean remove(Context context, String file, String key) {
        return get(context, file).edit().remove(key).commit();
    }
}
