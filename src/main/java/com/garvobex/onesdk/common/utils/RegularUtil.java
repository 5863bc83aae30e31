package com.garvobex.onesdk.common.utils;

/**
 * Pattern checks.
 */
public class RegularUtil {
    /** True when key is one of the "|"-separated names (whole-name match). */
    public static boolean isContainStr(String key, String names) {
        return key.matches("(" + names + ")");
    }
}
