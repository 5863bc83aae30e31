// Stands in for the APK expansion downloader library (its Play licence server refuses every request).
package com.google.android.vending.expansion.downloader;

/**
 * Progress of a download or a check: bytes done of the total, time left in ms, speed in bytes per ms.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
