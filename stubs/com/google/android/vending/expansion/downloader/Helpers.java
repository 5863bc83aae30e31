// Stands in for the APK expansion downloader library (its Play licence server refuses every request).
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Names, paths and text for the expansion files, which live in the app's OBB folder.
 */
public class Helpers {

    /**
     * "main." or "patch." + version + "." + package + ".obb".
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * The full path of fileName in the app's OBB folder.
     */
    public static String generateSaveFileName(Context c, String fileName) {
        return c.getObbDir() + File.separator + fileName;
    }

    /**
     * True when the file is in the OBB folder with the given size. A file of another size is
     * deleted when deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /**
     * 0 = not there, 1 = there and readable, 2 = there but unreadable.
     */
    public static int getFileStatus(Context c, String fileName) {
        File file = new File(generateSaveFileName(c, fileName));
        return !file.exists() ? 0 : file.canRead() ? 1 : 2;
    }

    /**
     * True when the OBB folder is available and writable.
     */
    public static boolean canWriteOBBFile(Context c) {
        File dir = c.getObbDir();
        return dir != null && dir.canWrite();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Bytes per millisecond as KB/s, e.g. "12.80".
     */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /**
     * "x.xxMB / y.yyMB".
     */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
    }
}
