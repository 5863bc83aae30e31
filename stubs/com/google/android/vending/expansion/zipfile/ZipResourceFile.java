// Stands in for the APK expansion downloader library (its Play licence server refuses every request).
package com.google.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file read through java.util.zip.
 */
public class ZipResourceFile {

    private final ZipFile mZip;

    public ZipResourceFile(String zipFileName) throws IOException {
        mZip = new ZipFile(zipFileName);
    }

    public ZipEntryRO[] getAllEntries() {
        List<? extends ZipEntry> entries = Collections.list(mZip.entries());
        ZipEntryRO[] result = new ZipEntryRO[entries.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new ZipEntryRO(mZip.getName(), entries.get(i));
        }
        return result;
    }

    /**
     * The content of the entry named assetPath.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        return mZip.getInputStream(mZip.getEntry(assetPath));
    }

    /**
     * One entry: name, sizes and CRC (-1 when unknown).
     */
    public static final class ZipEntryRO {
        private final String mZipFileName;
        public final String mFileName;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        public final long mCRC32;

        ZipEntryRO(String zipFileName, ZipEntry e) {
            mZipFileName = zipFileName;
            mFileName = e.getName();
            mCompressedLength = e.getCompressedSize();
            mUncompressedLength = e.getSize();
            mCRC32 = e.getCrc();
        }

        public String getZipFileName() {
            return mZipFileName;
        }
    }
}
