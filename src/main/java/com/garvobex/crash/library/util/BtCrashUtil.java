/*
 * Keeps a list of crash records as one line of JSON and reports it later. When the crash handler
 * calls uncaughtException, the cached list is read, a record for the current throwable is appended
 * and the whole list is written back. uploadTrackData later reads the same cache, sends one
 * tracking event per record and deletes the cache. Read, write and delete each pick their store
 * independently: a crash.txt file in the game directory when the storage permission they check is
 * granted, otherwise a SharedPreferences entry.
 */
package com.garvobex.crash.library.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.garvobex.crash.library.entity.BtCrashInfo;
import com.garvobex.onesdk.common.entity.BaseDeviceProperties;
import com.garvobex.onesdk.common.utils.FileUtil;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.common.utils.ManifestUtil;
import com.garvobex.onesdk.common.utils.SharedPreferencesUtil;
import com.garvobex.onesdk.track.SaTrackManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BtCrashUtil {

    private static BtCrashUtil instance;

    /**
     * Fallback reported as crashSdkVersionCode by uploadTrackData when a record has no SDK
     * version; stays "unknown" until setOneSdkVersion is called.
     */
    private String oneSdkVersion = "unknown";

    /**
     * Resolved against FileUtil.getGameDir on every read, write and delete.
     */
    private static final String CRASH_FILENAME = "crash.txt";

    // SharedPreferences缓存
    private static final String CRASH_SP_FILENAME = "sp_file_crash";
    /**
     * Used instead of the file when the relevant storage permission is not granted.
     */
    private static final String CRASH_SP_KEYNAME = "sp_key_crash";

    private BtCrashUtil() {
    }

    public static BtCrashUtil getInstance() {
        if (instance == null) {
            instance = new BtCrashUtil();
        }
        return instance;
    }

    // 是否有指定权限
    private boolean checkPermission(Context context, String permission) {
        // From API 23 permissions are granted at runtime and are checked through ContextCompat,
        // older versions through PermissionChecker; both return true only for PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 收集设备参数信息 和 错误报告 保存的本地文件
     */
    void uncaughtException(Context context, Thread t, Throwable e) {
        LogUtil.p("uncaughtException start");
        // Read, merge and write run in this order so earlier unsent crashes are kept, because the
        // write replaces the whole stored value with the merged list.
        String cacheJson = readCacheCrashInfo(context);
        String resultJson = addCurrentCrash(context, cacheJson, e);
        writeCacheCrashInfo(context, resultJson);
        LogUtil.p("uncaughtException finish");
    }

    /**
     * 读取本地缓存的异常信息
     */
    private String readCacheCrashInfo(Context context) {
        String result = null;
        StringBuilder from = new StringBuilder();
        // When read permission is granted only the file is consulted; any SharedPreferences value
        // is ignored.
        if (checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            File cacheCrashFile = new File(FileUtil.getGameDir(context), CRASH_FILENAME);
            if (!cacheCrashFile.exists()) {
                // A missing file is created through FileUtil; a new empty file makes readLine
                // return null, so result stays null.
                cacheCrashFile = FileUtil.makeFileInGameDirectory(CRASH_FILENAME);
            }

            if (cacheCrashFile != null && cacheCrashFile.exists() && cacheCrashFile.isFile()) {
                FileInputStream fis = null;
                InputStreamReader isr = null;
                BufferedReader bufferedReader = null;
                try {
                    fis = new FileInputStream(cacheCrashFile);
                    isr = new InputStreamReader(fis);
                    bufferedReader = new BufferedReader(isr);
                    // Only the first line is read, which holds the whole cache because the list is
                    // written as single-line JSON.
                    result = bufferedReader.readLine();
                    if (result != null) {
                        from.append(cacheCrashFile.getAbsolutePath());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isr != null) {
                        try {
                            isr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } else {
            // The returned value is passed on unchanged; callers treat null and empty alike
            // through TextUtils.isEmpty.
            result = SharedPreferencesUtil.getString(context, CRASH_SP_FILENAME, CRASH_SP_KEYNAME);
            from.append("SharedPreferences");
        }
        LogUtil.p("readCacheCrashInfo from " + from.toString() + ", result=" + result);
        return result;
    }

    /**
     * 缓存异常信息到本地
     */
    private void writeCacheCrashInfo(Context context, String newMsg) {
        // The store is chosen by write permission here but by read permission when reading, so
        // each call decides on its own which store it uses.
        if (checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File cacheCrashFile = new File(FileUtil.getGameDir(context), CRASH_FILENAME);
            if (!cacheCrashFile.exists()) {
                cacheCrashFile = FileUtil.makeFileInGameDirectory(CRASH_FILENAME);
            }
            // If no regular file can be obtained, the merged list is not stored anywhere.
            if (cacheCrashFile == null || !cacheCrashFile.exists() || !cacheCrashFile.isFile()) {
                LogUtil.p("cacheCrashFile unknown");
                return;
            }
            FileOutputStream fos = null;
            OutputStreamWriter osw = null;
            BufferedWriter bw = null;
            try {
                // Opened without append, so the file is truncated and newMsg replaces the previous
                // list.
                fos = new FileOutputStream(cacheCrashFile);
                osw = new OutputStreamWriter(fos);
                bw = new BufferedWriter(osw);
                bw.write(newMsg);
                bw.flush();
                LogUtil.p("writeCacheCrashInfo to " + cacheCrashFile.getAbsolutePath() + ": " + newMsg);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each close has its own try so one failing close doesn't stop the others.
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (osw != null) {
                    try {
                        osw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            SharedPreferencesUtil.setString(context, CRASH_SP_FILENAME, CRASH_SP_KEYNAME, newMsg);
            LogUtil.p("writeCacheCrashInfo to SharedPreferences: " + newMsg);
        }
    }

    /**
     * 删除本地缓存的异常信息
     */
    private void removeCacheCrashInfo(Context context) {
        // Stays false when no file is found or created, and is only logged.
        boolean delSuc = false;
        if (checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            File cacheCrashFile = new File(FileUtil.getGameDir(context), CRASH_FILENAME);
            if (!cacheCrashFile.exists()) {
                // A missing file may be created here and then deleted straight away below.
                cacheCrashFile = FileUtil.makeFileInGameDirectory(CRASH_FILENAME);
            }

            if (cacheCrashFile != null && cacheCrashFile.exists() && cacheCrashFile.isFile()) {
                try {
                    delSuc = cacheCrashFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            delSuc = SharedPreferencesUtil.remove(context, CRASH_SP_FILENAME, CRASH_SP_KEYNAME);
        }
        LogUtil.p("removeCacheCrashInfo " + delSuc);
    }

    /**
     * 把当前异常信息，插入到缓存中
     */
    private String addCurrentCrash(Context context, String cacheInfo, Throwable throwable) {
        ArrayList<BtCrashInfo> crashList = new ArrayList<>();
        // With no cache, or if parsing throws, the list stays empty and the current crash becomes
        // its only record.
        if (!TextUtils.isEmpty(cacheInfo)) {
            try {
                Type type = new TypeToken<List<BtCrashInfo>>() {
                }.getType();
                crashList = new Gson().fromJson(cacheInfo, type);
            } catch (Exception e) {
                LogUtil.p("addCurrentCrash exception: " + e.getMessage() + ", " + cacheInfo);
                e.printStackTrace();
            }
        }
        LogUtil.p("cache crash list, len=" + crashList.size());
        BaseDeviceProperties baseDeviceProperties = new BaseDeviceProperties(context);
        BtCrashInfo crashInfo = new BtCrashInfo();
        // A random UUID gives each record a distinct crashId.
        crashInfo.setCrashId(UUID.randomUUID().toString());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        crashInfo.setCrashTime(sdf.format(curDate));
        // Only the stack frames are kept, joined as Arrays.toString gives them, for example
        // "[a.B.c(B.java:10), a.D.e(D.java:4)]"; the exception's type and message are not
        // included.
        crashInfo.setCrashLog(Arrays.toString(throwable.getStackTrace()));
        crashInfo.setCrashPhoneModel(baseDeviceProperties.phoneModel);
        crashInfo.setCrashPhoneSysVersion(baseDeviceProperties.sysVersion);
        crashInfo.setCrashGameVersionCode(baseDeviceProperties.gameVersionCode);
        crashInfo.setCrashGameVersionName(baseDeviceProperties.gameVersionName);
        crashInfo.setCrashSdkVersionCode(baseDeviceProperties.sdkVersion);
        // Read as an int from the btoneId manifest meta-data.
        crashInfo.setCrashOneId(ManifestUtil.getIntMetaData(context, "btoneId"));
        // Appending keeps older records first: with two cached records the result has three, the
        // new one last.
        crashList.add(crashInfo);

        LogUtil.p("current crash item = " + new Gson().toJson(crashInfo));
        LogUtil.p("current crash list, len=" + crashList.size());
        // Serialized as one compact JSON array, which the single-line read in readCacheCrashInfo
        // relies on.
        return new Gson().toJson(crashList);
    }

    // 上传埋点数据
    public void uploadTrackData(Context context) {
        String cacheCrashInfo = readCacheCrashInfo(context);
        // With no cached value nothing is sent and the cache is not touched.
        if (!TextUtils.isEmpty(cacheCrashInfo)) {
            LogUtil.p("crashInfo upload");
            ArrayList<BtCrashInfo> crashList = new ArrayList<>();
            try {
                Type type = new TypeToken<List<BtCrashInfo>>() {
                }.getType();
                // A parse failure is dropped silently, leaving an empty list so no events are
                // sent, yet the cache is still removed afterwards.
                crashList = new Gson().fromJson(cacheCrashInfo, type);
            } catch (Exception e) {
            }
            for (BtCrashInfo btCrashInfo : crashList) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("crashId", btCrashInfo.getCrashId());
                properties.put("crashTime", btCrashInfo.getCrashTime());
                properties.put("crashLog", btCrashInfo.getCrashLog());
                properties.put("crashPhoneModel", btCrashInfo.getCrashPhoneModel());
                properties.put("crashPhoneSysVersion", btCrashInfo.getCrashPhoneSysVersion());
                properties.put("crashGameVersionCode", btCrashInfo.getCrashGameVersionCode());
                properties.put("crashGameVersionName", btCrashInfo.getCrashGameVersionName());
                // Records without an SDK version fall back to oneSdkVersion, so setOneSdkVersion
                // must run before this call to report a real value instead of "unknown".
                if (TextUtils.isEmpty(btCrashInfo.getCrashSdkVersionCode())) {
                    properties.put("crashSdkVersionCode", getOneSdkVersion());
                } else {
                    properties.put("crashSdkVersionCode", btCrashInfo.getCrashSdkVersionCode());
                }
                properties.put("crashOneId", btCrashInfo.getCrashOneId());
                // One event carrying these nine properties per record; the cache is removed after
                // the loop whatever this call does, so records are not resent on the next upload.
                SaTrackManager.sensorsTrack("500703", properties, true);
            }
            // 上传后删除
            removeCacheCrashInfo(context);
        }
    }

    /**
     * Affects only records uploaded after this call that lack their own SDK version.
     */
    public void setOneSdkVersion(String version) {
        this.oneSdkVersion = version;
    }

    public String getOneSdkVersion() {
        return oneSdkVersion;
    }

}
