/*
 * Installs itself as the process-wide default uncaught-exception handler the first time
 * getInstance is called, remembering the handler it replaces. On a crash it passes the thread and
 * throwable to BtCrashUtil through ThreadProxy's async runner, waits one second, then hands the
 * crash to the previous handler, or kills the process if there was none. init should run before
 * any crash so the saved report has a Context.
 */
package com.garvobex.crash.library.util;

import android.content.Context;
import android.os.Process;

import com.garvobex.onesdk.common.thread.ThreadProxy;
import com.garvobex.onesdk.common.utils.LogUtil;

public class BtCrashHandler implements Thread.UncaughtExceptionHandler {

    private static BtCrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    private static final int SLEEP_TIMEOUT_MS = 1000;

    private BtCrashHandler() {
        LogUtil.p("BtCrashHandler init");
        // 获取系统默认的UncaughtException处理器
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置此CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static BtCrashHandler getInstance() {
        if (instance == null) {
            instance = new BtCrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }


    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // Any exception thrown while scheduling or delegating is swallowed, so nothing propagates
        // out of the handler itself.
        try {
            ThreadProxy.getInstance().runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    // 收集设备参数信息 和 错误报告 保存的本地文件
                    BtCrashUtil.getInstance().uncaughtException(context, t, e);
                }
            });
            // 延迟一段时间，让异步线程保存异常信息
            if (defaultUncaughtExceptionHandler != null) {
                try {
                    Thread.sleep(SLEEP_TIMEOUT_MS);
                } catch (InterruptedException ex) {
                }
                LogUtil.p("defaultUncaughtExceptionHandler uncaughtException");
                defaultUncaughtExceptionHandler.uncaughtException(t, e);
            } else {
                killProcessAndExit();
            }
        } catch (Exception ex2) {
        }

    }

    private void killProcessAndExit() {
        LogUtil.p("killProcessAndExit");
        try {
            // This sleep gives the save the same one-second window as the delegating branch;
            // System.exit(1) runs only if killProcess has not already ended the process.
            Thread.sleep(SLEEP_TIMEOUT_MS);
            Process.killProcess(Process.myPid());
            System.exit(1);
        } catch (Exception e1) {
        }
    }

}
