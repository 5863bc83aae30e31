/*
 * Shared singleton with two screen helpers: one reads the launcher activity's declared
 * orientation, the other puts a window into immersive full-screen mode.
 */
package com.garvobex.onesdk.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;

/**
 * Screen orientation and system bars.
 */
public class ScreenUtil {
    private static final ScreenUtil instance = new ScreenUtil();

    private ScreenUtil() {
    }

    public static ScreenUtil getInstance() {
        return instance;
    }

    /** The screenOrientation declared for the app's launcher activity. */
    public int getLauncherOrientation(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // Requires the package to declare a launcher activity; getLaunchIntentForPackage returns
        // null when there is none, and the chained call would then fail.
        return pm.getLaunchIntentForPackage(activity.getPackageName()).resolveActivityInfo(pm, 0).screenOrientation;
    }

    /** Hides the navigation and status bars, immersive sticky. */
    public void hideNavigationBar(Window window) {
        // The flags replace any visibility flags already set on the decor view; with immersive
        // sticky, swiped-in bars show briefly and then hide again on their own.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
