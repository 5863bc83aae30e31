/*
 * Callback contract for expansion (obb) file work: download start, progress, pause and failure,
 * then validation start, progress and result, and a final onCompleted once every file is ready.
 */
package com.garvobex.sdk.obb.listener;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

public interface ObbListener {
    void onDownloadStart();

    void onDownloadProgress(DownloadProgressInfo info);

    void onDownloadPaused(int state);

    void onDownloadCompleted();

    void onDownloadFail(int code);

    void onValidateStart();

    void onValidateProgress(DownloadProgressInfo info);

    void onValidateCompleted(boolean success);

    /**
     * 所有obb资源已经下载完毕
     */
    void onCompleted();
}
