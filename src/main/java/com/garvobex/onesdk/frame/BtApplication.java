package com.garvobex.onesdk.frame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import androidx.multidex.MultiDex;

import com.garvobex.onesdk.common.utils.ContextUtil2;
import com.garvobex.onesdk.common.utils.FileUtil;
import com.garvobex.onesdk.frame.activity.BtLoadDexActivity;
import com.garvobex.onesdk.track.SaTrackManager;

/**
 * The app's Application. On API 21 and below the main process has BtLoadDexActivity (in its own
 * ":loaddex" process) load the secondary dex files first, waits for its FLAG_LOAD_FINISH, then
 * installs MultiDex itself. Tracking is set up here, once per process, before the launcher's first
 * event.
 */
public class BtApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP || !isMainProcess(base)) {
            return;
        }
        if (!FileUtil.readBooleanConfigFromFile(base, BtLoadDexActivity.FLAG_LOAD_FINISH)) {
            Intent intent = new Intent(base, BtLoadDexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            base.startActivity(intent);
            while (!FileUtil.readBooleanConfigFromFile(base, BtLoadDexActivity.FLAG_LOAD_FINISH)) {
                SystemClock.sleep(100);
            }
        }
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil2.getInstance().setContext(this);
        SaTrackManager.getInstance().init(this);
    }

    private static boolean isMainProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName.equals(context.getPackageName());
            }
        }
        return false;
    }
}
