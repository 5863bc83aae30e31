package com.garvobex.seasdk.btcore.common.util;

import android.app.Activity;
import android.os.Process;

import com.garvobex.onesdk.common.utils.ContextUtil2;
import com.garvobex.onesdk.common.utils.LogUtil;

/**
 * Game-wide helpers.
 */
public class ContextUtil {

    /**
     * Finishes the game activity (when the SDK has one) and ends the process.
     */
    public static void exitGame() {
        LogUtil.p("exitGame");
        Activity activity = ContextUtil2.getInstance().getActivity();
        if (activity != null) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
