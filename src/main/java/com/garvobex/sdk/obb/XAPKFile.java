package com.garvobex.sdk.obb;

/**
 * This class represents an Expansion APK file information.
 */
public class XAPKFile {

    /**
     * Expansion file type
     */
    public final boolean mIsMain;

    /**
     * Expansion file version
     */
    public final int mFileVersion;

    /**
     * Expansion file size
     */
    public final long mFileSize;

    /**
     * Constructor.
     * @param isMain Whether this is the main expansion file
     * @param fileVersion Version of file
     * @param fileSize Size of file
     */
    XAPKFile(boolean isMain, int fileVersion, long fileSize) {
        // All fields are final. ObbExecutor creates only main-file entries, and the int size from
        // ObbConfig widens to long here.
        mIsMain = isMain;
        mFileVersion = fileVersion;
        mFileSize = fileSize;
    }

}
