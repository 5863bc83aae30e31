/*
 * Checks downloaded expansion files. validateXapkZipFiles first reads the SpUtil flags, and if any
 * file is already marked it reports onCompleted; otherwise it starts ValidationTask. The task
 * checks that each file exists with the expected size, then rereads every zip entry to compare its
 * CRC32, and publishes progress with a smoothed speed estimate. On success each file that is
 * present gets flagged; on failure the files are deleted and ObbManager.checkObb is called again.
 * The file list and listener live in static fields shared with the task, so a later call replaces
 * them for any task still running.
 */
package com.garvobex.sdk.obb.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.garvobex.sdk.obb.ObbManager;
import com.garvobex.sdk.obb.XAPKFile;
import com.garvobex.sdk.obb.listener.ObbListener;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * 校验obb文件
 */
public class ValidateUtil {

    private static final String LOG_TAG = "obb_validate";
    /**
     * Set by validateXapkZipFiles before the task starts, then read by the task on both the
     * background thread and the main thread.
     */
    private static XAPKFile[] sXAPKS;
    private static ObbListener sListener;
    /**
     * Weight of the newest speed sample in the moving average; at 0.005 each sample moves the
     * average by half a percent of the gap.
     */
    private static final float SMOOTHING_FACTOR = 0.005f;

    private static class ValidationTask extends AsyncTask<Object, DownloadProgressInfo, Boolean> {

        /**
         * Used for expansion file name and path lookups, and passed to ObbManager when validation
         * fails.
         */
        private Activity mActivity;

        ValidationTask(Activity activity) {
            this.mActivity = activity;
        }

        /**
         * Runs on the main thread before doInBackground, so onValidateStart precedes any progress
         * callback.
         */
        @Override
        protected void onPreExecute() {
            sListener.onValidateStart();
            super.onPreExecute();
        }

        // Go through each of the Expansion APK files and open each as a zip file.
        // Calculate the entire size of all the entries being extracted.
        // Check that the files exist and the size matches whats expected.
        @Override
        protected Boolean doInBackground(Object... params) {
            // Returns false at the first missing, mis-sized or corrupt file, so later files are
            // not checked.
            for (XAPKFile xf : sXAPKS) {
                //得到obb全称
                String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                // A file that is absent or has the wrong byte count fails at once, without its
                // contents being read.
                if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false)) {
                    return false;
                }
                // Turns the bare expansion name into the full storage path that ZipResourceFile
                // opens.
                fileName = Helpers.generateSaveFileName(mActivity, fileName);

                // These counters reset for each file, so progress and remaining time cover only
                // the current obb, not the whole set.
                long validationTotalSize = 0;
                long validationProgressTime = 0; // 用于保存计算的剩余时间
                long validationCurrentSize = 0;
                float averageVerifySpeed = 0; // 都算转换成毫秒来计算
                // 256 KiB read buffer, reused for every entry of this file.
                int size= 1024 * 256;
                byte[] buf = new byte[size];
                ZipResourceFile zrf;
                try {
                    zrf = new ZipResourceFile(fileName);
                    ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                    /*
                     * First calculate the total compressed length
                     */
                    for (ZipResourceFile.ZipEntryRO entry : entries) {
                        // The progress total is the sum of the compressed lengths of all entries.
                        validationTotalSize += entry.mCompressedLength;
                    }
                    /*
                     * Then calculate a CRC for every file in the Zip file, comparing it to what is
                     * stored in the Zip directory. Note that for compressed Zip files we must
                     * extract the contents to do this comparison.
                     */
                    for (ZipResourceFile.ZipEntryRO entry : entries) {
                        // Entries whose CRC field is -1 are skipped without being read.
                        if (-1 != entry.mCRC32) {
                            long length = entry.mUncompressedLength;
                            CRC32 crc = new CRC32();
                            DataInputStream dis = null;

                            try {
                                dis = new DataInputStream(zrf.getInputStream(entry.mFileName));
                                long startTime = SystemClock.uptimeMillis();
                                while (length > 0) {
                                    // Reads at most one buffer per pass: a 600 KiB entry is read
                                    // as 256, 256, then 88 KiB.
                                    int seek = (int) (length > size ? size : length);
                                    // readFully throws EOFException, an IOException, if the stream
                                    // ends early; the outer catch turns that into a failed
                                    // validation.
                                    dis.readFully(buf, 0, seek);
                                    crc.update(buf, 0, seek);
                                    length -= seek;
                                    long currentTime = SystemClock.uptimeMillis();
                                    long timePassed = currentTime - startTime;
                                    // A chunk read within the same millisecond yields no speed
                                    // sample and is not added to validationCurrentSize, yet
                                    // startTime still advances.
                                    if (timePassed > 0) {
                                        // The speed sample is in bytes per millisecond.
                                        float currentSpeedSample = (float) seek
                                                / (float) timePassed;
                                        // The first sample seeds the average; later samples blend
                                        // in, so an average of 100 and a sample of 300 give
                                        // 0.005*300 + 0.995*100 = 101.
                                        if (0 != averageVerifySpeed) {
                                            averageVerifySpeed = SMOOTHING_FACTOR
                                                    * currentSpeedSample
                                                    + (1 - SMOOTHING_FACTOR)
                                                    * averageVerifySpeed;
                                        } else {
                                            averageVerifySpeed = currentSpeedSample;
                                        }
                                        validationCurrentSize += seek;
                                        // Remaining milliseconds are bytes left divided by bytes
                                        // per ms: 1,000,000 bytes left at 500 bytes/ms gives 2000
                                        // ms.
                                        validationProgressTime = (long) ((validationTotalSize - validationCurrentSize)
                                                / averageVerifySpeed);
                                        DownloadProgressInfo dpi = new DownloadProgressInfo(validationTotalSize,
                                                validationCurrentSize, validationProgressTime, averageVerifySpeed);
                                        // Delivered to onProgressUpdate on the main thread.
                                        publishProgress(dpi);
                                    }
                                    // Each sample therefore times only the most recent chunk, not
                                    // the whole entry so far.
                                    startTime = currentTime;
                                }

                                // The CRC is computed over the uncompressed bytes and must equal
                                // the value stored in the zip directory.
                                if (crc.getValue() != entry.mCRC32) {
                                    Log.e("LVLDL", "CRC does not match for entry: " + entry.mFileName);
                                    Log.e("LVLDL", "In file: " + entry.getZipFileName());
                                    return false;
                                }
                            } finally {
                                // The finally block also closes the stream on the early false
                                // return after a CRC mismatch.
                                if (null != dis) {
                                    dis.close();
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // Any IO failure, from opening the zip or from a short read, counts as a
                    // failed validation.
                    e.printStackTrace();
                    return false;
                }

            }
            return true;
        }


        @Override
        protected void onProgressUpdate(DownloadProgressInfo... values) {
            // Only the first value is forwarded, since each publishProgress call passes exactly
            // one.
            sListener.onValidateProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean isAllValidate) {
            Log.d(LOG_TAG, "result = " + isAllValidate);
            // Flags are keyed by the bare expansion file name, the same key that
            // validateXapkZipFiles reads.
            if (isAllValidate) {
                for (XAPKFile xf : sXAPKS) {
                    String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                    // Only files still present with the expected size get flagged.
                    if (Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false)) {
                        SpUtil.putBoolean(mActivity, fileName, true);
                    }
                }
            } else {
                // The saved path of every listed file is deleted, including files that passed,
                // before checkObb is called.
                for (XAPKFile xf : sXAPKS) {
                    String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                    boolean isDeleted = Helpers.deleteFile(Helpers.generateSaveFileName(mActivity, fileName));
                    if (isDeleted) {
                        Log.d(LOG_TAG, fileName + " delete");
                    }
                }
                // checkObb gets the same listener and is called before onValidateCompleted(false)
                // is reported.
                ObbManager.getInstance().checkObb(mActivity, sListener);
            }
            sListener.onValidateCompleted(isAllValidate);
            super.onPostExecute(isAllValidate);
        }
    }

    /**
     * 校验obb主包和补丁包（若有）
     * <p/>
     * 会先检查是否已经校验过，若已校验过，调用ObbListener.onCompleted()
     */
    public static void validateXapkZipFiles(Activity activity, XAPKFile[] xapkFiles, ObbListener listener) {
        ValidateUtil.sXAPKS = xapkFiles;
        ValidateUtil.sListener = listener;

        boolean isValidate = false;
        // A single flagged file marks the whole set as validated, and no file is rechecked.
        for (XAPKFile xf : xapkFiles) {
            String fileName = Helpers.getExpansionAPKFileName(activity, xf.mIsMain, xf.mFileVersion);
            if (SpUtil.getBoolean(activity, fileName)) {
                isValidate = true;
            }
        }
        if (isValidate) {
            listener.onCompleted();
            return;
        }
        // doInBackground ignores the Object argument; AsyncTask requires execute to be called on
        // the main thread.
        new ValidationTask(activity).execute(new Object());
    }


}
