package com.garvobex.seasdk.btcore.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garvobex.onesdk.common.utils.ContextUtil2;

/**
 * Reads the application's manifest meta-data.
 */
public class BTResourceUtil {

    /**
     * The meta-data value under key as text, null when absent. Numbers are stored as Integer, so
     * every value goes through String.valueOf.
     */
    public static String getApplicationMetaData(String key) {
        Context context = ContextUtil2.getInstance().getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
