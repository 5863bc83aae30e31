/*
 * Public entry point for the expansion-file feature, held as a lazily created singleton that
 * delegates to ObbExecutor. Its integer constants are the reason codes ObbExecutor passes to
 * ObbListener.onDownloadPaused and onDownloadFail. checkObb first reads the main size from
 * ObbConfig. A size of zero or below means there is no expansion file, so onCompleted is called at
 * once and the executor is not touched.
 */
package com.garvobex.sdk.obb;

import android.app.Activity;

import com.garvobex.sdk.obb.listener.ObbListener;

public class ObbManager {

    /**
     * 未知错误
     */
    public static final int STATE_DOWNLOAD_FAIL = 1;
    /**
     * 网络不可用
     */
    public static final int STATE_DOWNLOAD_PAUSE_WIFI_UNAVAILABLE = 2;
    /**
     * 暂停下载
     */
    public static final int STATE_DOWNLOAD_PAUSE_BY_REQUEST = 3;
    /**
     * 没有SD卡
     */
    public static final int STATE_DOWNLOAD_PAUSED_SDCARD_UNAVAILABLE = 4;
    /**
     * 其他原因
     */
    public static final int STATE_DOWNLOAD_PAUSED_OTHER = 5;

    private ObbManager() {
    }

    public static ObbManager getInstance() {
        return ObbManagerHolder.OBB_MANAGER;
    }

    private static class ObbManagerHolder {
        private static final ObbManager OBB_MANAGER = new ObbManager();
    }

    /**
     * 在Activity中onCreate方法构造调用
     */
    public void checkObb(Activity activity, ObbListener obbListener) {
        if (ObbConfig.getMainSize(activity) > 0) {
            ObbExecutor.getInstance().checkObb(activity, obbListener);
        } else {
            obbListener.onCompleted();
        }
    }

    /**
     * 暂停下载
     */
    public void requestPauseDownload() {
        // The pause, continue and cellular calls are ignored until a download service has
        // connected.
        ObbExecutor.getInstance().requestPauseDownload();
    }

    /**
     * 继续下载
     */
    public void requestContinueDownload() {
        ObbExecutor.getInstance().requestContinueDownload();
    }

    /**
     * 开启移动数据网络
     */
    public void enableCellular() {
        ObbExecutor.getInstance().enableCellular();
    }

}
