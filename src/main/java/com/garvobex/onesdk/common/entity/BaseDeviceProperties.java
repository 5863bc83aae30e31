/*
 * The constructor fills public fields with the device model, the OS release, the SDK version
 * constant and the app's own version code and name. Nothing is read again after construction.
 */
package com.garvobex.onesdk.common.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garvobex.onesdk.common.utils.LogUtil;

/**
 * The device and game versions reported with crashes and to the game.
 */
public class BaseDeviceProperties {
    /** The SDK's version. */
    public static final String SDK_VERSION = "1.0.0";

    /**
     * These Build values need no context, so they are set even when the package lookup below
     * fails.
     */
    public String phoneModel = Build.MODEL;
    public String sysVersion = Build.VERSION.RELEASE;
    public String gameVersionCode;
    public String gameVersionName;
    public String sdkVersion = SDK_VERSION;

    public BaseDeviceProperties(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int turned into text, e.g. 42 becomes "42".
            gameVersionCode = String.valueOf(info.versionCode);
            gameVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, both game version fields stay null and the object is still
            // built.
            LogUtil.e("package info not found: " + e.getMessage());
        }
    }
}
