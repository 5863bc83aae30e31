package com.garvobex.obb;

/**
 * The build's OBB settings. A size of 0 means the build ships no OBB. The fields are open so a
 * test can set them.
 */
public class ObbMetaData {

    /**
     * Main OBB size in bytes.
     */
    public static int size = 0;
    /**
     * Main OBB version, part of its file name.
     */
    public static int version = 1;
    /**
     * Whether the OBB is unzipped after validation.
     */
    public static boolean unzip = false;
    /**
     * Folder under the app's files folder to unzip into.
     */
    public static String unzipPath = "obb";
    /**
     * null unzips every entry; any other value only the "movie" entries.
     */
    public static String unzipPart = null;

    public static int getSize() {
        return size;
    }

    public static int getVersion() {
        return version;
    }

    public static boolean isUnzip() {
        return unzip;
    }

    public static String getUnzipPath() {
        return unzipPath;
    }

    public static String getUnzipPart() {
        return unzipPart;
    }
}
