// Stands in for the APK expansion downloader library (its Play licence server refuses every request).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Requests to the download service.
 */
public interface IDownloaderService {
    void requestPauseDownload();

    void requestContinueDownload();

    /**
     * 1 lets the download use mobile data.
     */
    void setDownloadFlags(int flags);

    /**
     * Registers the client's messenger; the service then reports its state to it.
     */
    void onClientUpdated(Messenger clientMessenger);
}
