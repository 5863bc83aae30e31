package com.garvobex.seasdk.btcore.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen set-up for the activities. Call requestFullScreen before setContentView.
 */
public class BTScreenUtil {

    private static BTScreenUtil instance;

    private BTScreenUtil() {
    }

    /**
     * The context is not kept: requestFullScreen works on the activity it is given.
     */
    public static synchronized BTScreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BTScreenUtil();
        }
        return instance;
    }

    /**
     * No title bar, full screen, and on API 28+ content drawn into the short-edge cutout.
     */
    public void requestFullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
}
