/*
 * Extracts a zip file into a directory on a new thread, and reports start, progress, completion or
 * failure through an UnzipListenerProxy so the callbacks reach the main thread. The public unZip
 * only starts the thread; the private unZip does the work. It first sums entry sizes with
 * getZipSize, then copies each entry to a path checked by resolveEntry, which rejects paths that
 * escape the destination. When unzipFile is non-null, both the size sum and the copy loop keep
 * only entries whose names contain "movie", so the percentages are measured over the same set.
 */
package com.garvobex.sdk.obb.util;

import android.util.Log;

import com.garvobex.sdk.obb.listener.UnzipListener;
import com.garvobex.sdk.obb.listener.UnzipListenerProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    private static final String LOG_TAG = "obb_zip";
    /**
     * A 4 KiB copy buffer, allocated anew for each file entry.
     */
    private static final int BUFFER_SIZE = 1024 * 4;


    /**
     * 解压Zip到指定路径
     *
     * @param srcFile      Zip的名称
     * @param destDirPath  要解压缩路径
     * @param unzipFile    非空时只解压名称包含movie的文件
     * @param listener     解压进度
     */
    public static void unZip(final String srcFile, final String destDirPath, final String unzipFile, UnzipListener listener) {
        Log.d(LOG_TAG, "unZip: unzipFile = " + unzipFile);
        // Wrapping the listener here means every callback from the worker thread is delivered on
        // the main thread.
        final UnzipListenerProxy proxy = new UnzipListenerProxy(listener);
        // Returns at once; results arrive only through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zipFile = new File(srcFile);
                unZip(zipFile, destDirPath, unzipFile, proxy);
            }
        }).start();
    }

    // 非UI线程
    private static void unZip(File zipFile, String destDirPath, String unzipFile, UnzipListener listener) {
        // 进度
        listener.onStart();
        long startTime = System.currentTimeMillis();
        // 判断原文件是否存在
        if (!zipFile.exists()) {
            // A missing source yields onStart and then onFail with code 21, and no ZipFile is
            // opened.
            String exceptionMsg = zipFile.getPath() + " file does not exist";
            Log.e(LOG_TAG, exceptionMsg);
            listener.onFail(UnzipListener.STATE_UNZIP_FAIL_SOURCE_FILE_NOT_EXIST, exceptionMsg);
            return;
        }

        // 开始解压
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            // The total sums the uncompressed sizes of the entries that the filter below keeps.
            long totalLength = getZipSize(zip, unzipFile);
            // Counts the uncompressed bytes written, summed across all kept entries.
            long progress = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry zipObj = e.nextElement();

                // The contents of unzipFile are never used; only whether it is null matters.
                if (unzipFile != null) {
                    if (!zipObj.getName().contains("movie")) {
                        continue;
                    } else {
                        Log.d(LOG_TAG, "部分解压:" + zipObj.getName());
                    }

                }
                // Directory entries are created but add nothing to progress.
                if (zipObj.isDirectory()) {
                    // 如果是一个目录
                    String name = zipObj.getName();
                    File tmpDir = resolveEntry(destDirPath, name);
                    tmpDir.mkdirs();
                } else {
                    // 是文件就创建并且解压
                    File tmpFile = resolveEntry(destDirPath, zipObj.getName());
                    // Parent directories are created here because a file entry can appear without
                    // a directory entry for its folder.
                    if (!tmpFile.getParentFile().exists()) {
                        tmpFile.getParentFile().mkdirs();
                    }
                    // createNewFile does nothing if the file exists; FileOutputStream then
                    // truncates it, so an existing file is overwritten.
                    tmpFile.createNewFile();

                    try (InputStream in = zip.getInputStream(zipObj);
                         FileOutputStream out = new FileOutputStream(tmpFile)) {
                        byte[] data = new byte[BUFFER_SIZE];
                        int length;
                        while ((length = in.read(data)) != -1) {
                            progress += length;
                            out.write(data, 0, length);
                        }
                        // Progress is reported once per file, after the file is fully written: 3
                        // MB written of a 12 MB total gives 25. When totalLength is 0 the long
                        // division throws ArithmeticException, which the catch reports as code 22.
                        int percent = (int) (100 * progress / totalLength);
                        listener.onProgress(percent);
                    }
                }
            }
            listener.onCompleted();
            long endTime = System.currentTimeMillis();
            Log.d(LOG_TAG, "解压完成，耗时：" + (endTime - startTime) + " ms");
        } catch (Exception e) {
            // Any exception, including an entry rejected by resolveEntry, reports code 22 with its
            // message; files already extracted stay on disk.
            e.printStackTrace();
            listener.onFail(UnzipListener.STATE_UNZIP_FAIL_EXCEPTION, e.getMessage());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds the target as destDirPath/name and compares canonical paths, so that ".." segments
     * and links are resolved before the check. For example, with destination /data/out, the entry
     * ../x resolves to /data/x and is rejected.
     */
    private static File resolveEntry(String destDirPath, String name) throws IOException {
        File target = new File(destDirPath + "/" + name);
        String base = new File(destDirPath + "/").getCanonicalPath();
        String path = target.getCanonicalPath();
        // Adding the separator makes a sibling such as /data/outside fail the prefix test against
        // /data/out.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return target;
    }

    private static long getZipSize(ZipFile zip, String unzipFile) {
        long size = 0;
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
            ZipEntry ze = e.nextElement();
            if (unzipFile != null && !ze.getName().contains("movie")) {
                continue;
            }
            // getSize returns -1 for an entry of unknown size, which would lower the total.
            size += ze.getSize();
        }
        return size;
    }
}
