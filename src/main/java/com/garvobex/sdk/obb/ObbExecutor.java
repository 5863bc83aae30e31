/*
 * Checks for the main expansion file and, when it is absent, runs the expansion downloader library
 * while reporting progress and outcome to an ObbListener. checkObb is the entry point. It builds
 * the one-entry xApks array from ObbConfig, stores the activity and listener, and hooks activity
 * lifecycle callbacks. It then either starts the download, logs that the file is unreadable, or
 * hands the file to ValidateUtil. Once the download service binds, onServiceConnected stores a
 * proxy that the pause, continue and cellular methods use. Service state changes are mapped to
 * ObbListener callbacks with ObbManager codes, and a finished download is validated the same way
 * as a file already present.
 */
package com.garvobex.sdk.obb;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.garvobex.sdk.obb.listener.ObbListener;
import com.garvobex.sdk.obb.util.SpUtil;
import com.garvobex.sdk.obb.util.ValidateUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

class ObbExecutor {

    private static final String LOG_TAG = "obb_executor";

    /**
     * Your XAPK file
     */
    private XAPKFile[] xApks;

    /**
     * 构造方法私有
     */
    private ObbExecutor() {
    }

    /**
     * 获取单例
     *
     * @return ObbExecutor
     */
    public static ObbExecutor getInstance() {
        return ObbExecutorHolder.OBB_EXECUTOR;
    }

    /**
     * 静态内部类
     */
    private static class ObbExecutorHolder {
        private static final ObbExecutor OBB_EXECUTOR = new ObbExecutor();
    }


    private IStub mDownloaderClientStub;
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;
    /**
     * Null until the service connects, so the three request methods below do nothing before then.
     */
    private IDownloaderService mRemoteService;
    /**
     * Set by checkObb, then moved to each newly started activity and cleared when that activity is
     * destroyed. Validation after a completed download uses whatever it holds at that moment.
     */
    private Activity mActivity;
    private ObbListener mObbListener;

    void checkObb(Activity activity, ObbListener obbListener) {
        xApks = new XAPKFile[]{new XAPKFile(
                true,
                ObbConfig.getMainVersion(activity),
                ObbConfig.getMainSize(activity)
        )};
        mActivity = activity;
        mObbListener = obbListener;

        registerActivityLifecycleCallbacks(activity);
        // If the file is missing and Helpers.canWriteOBBFile returns false, no download starts and
        // the listener gets no callback.
        if (!xApkFilesDelivered(activity)) {
            if (Helpers.canWriteOBBFile(activity)) {
                launchDownloader(activity);
            }
        } else if (!xApkFilesReadable(activity)) {
            // The file exists but Helpers reports it unreadable. Only log lines are written, with
            // an extra one when READ_EXTERNAL_STORAGE is not granted, and the listener is not
            // called.
            Log.e(LOG_TAG, "Cannot read APKx File.  Permission Perhaps?");
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e(LOG_TAG, "Need Permission!");
            }
        } else {
            ValidateUtil.validateXapkZipFiles(activity, xApks, obbListener);
        }
    }

    void requestPauseDownload() {
        if (mRemoteService != null)
            mRemoteService.requestPauseDownload();
    }

    void requestContinueDownload() {
        if (mRemoteService != null)
            mRemoteService.requestContinueDownload();
    }

    void enableCellular() {
        // The value 1 is passed unchanged to the remote service. Like the other two requests, the
        // call is dropped if the service has not connected yet.
        if (mRemoteService != null)
            mRemoteService.setDownloadFlags(1);
    }

    /**
     * 具体的下载执行者,需要用Activity上下文大意就是新起了一个服务来做下载任务
     */
    private IDownloaderClient mDownloaderClient = new IDownloaderClient() {

        @Override
        public void onServiceConnected(Messenger m) {
            Log.d(LOG_TAG, "onServiceConnected : ");
            // Wraps the service messenger in a proxy, then hands the service this client's
            // messenger so state and progress messages reach the callbacks below.
            // mDownloaderClientStub is already set here, because initializeDownloadService creates
            // it before connecting.
            mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
            mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        }

        @Override
        public void onDownloadStateChanged(int newState) {
            Log.d(LOG_TAG, "onDownloadStateChanged : " + newState);
            // States 2 to 4 produce no callback. State 5 returns after starting validation. Any
            // unlisted state, such as 6, 13 or anything above 19, is reported as
            // STATE_DOWNLOAD_PAUSED_OTHER. mObbListener must be non-null here.
            switch (newState) {
                case IDownloaderClient.STATE_IDLE:
                    mObbListener.onDownloadStart();
                    break;
                case IDownloaderClient.STATE_FETCHING_URL:
                case IDownloaderClient.STATE_CONNECTING:
                case IDownloaderClient.STATE_DOWNLOADING:
                    break;
                case IDownloaderClient.STATE_COMPLETED:
                    mObbListener.onDownloadCompleted();
                    ValidateUtil.validateXapkZipFiles(mActivity, xApks, mObbListener);
                    return;
                case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                    mObbListener.onDownloadPaused(ObbManager.STATE_DOWNLOAD_PAUSE_BY_REQUEST);
                    break;
                case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
                case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                case IDownloaderClient.STATE_PAUSED_ROAMING:
                    mObbListener.onDownloadPaused(ObbManager.STATE_DOWNLOAD_PAUSE_WIFI_UNAVAILABLE);
                    break;
                case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                    mObbListener.onDownloadPaused(ObbManager.STATE_DOWNLOAD_PAUSED_SDCARD_UNAVAILABLE);
                    break;
                case IDownloaderClient.STATE_FAILED_UNLICENSED:
                case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                case IDownloaderClient.STATE_FAILED_CANCELED:
                case IDownloaderClient.STATE_FAILED:
                    mObbListener.onDownloadFail(ObbManager.STATE_DOWNLOAD_FAIL);
                    break;
                default:
                    mObbListener.onDownloadPaused(ObbManager.STATE_DOWNLOAD_PAUSED_OTHER);
                    break;
            }
        }

        @Override
        public void onDownloadProgress(DownloadProgressInfo progress) {
            mObbListener.onDownloadProgress(progress);
        }
    };

    /**
     * Checks each file's expected name and size with Helpers.doesFileExist. At the first missing
     * file it stores false under that file name through SpUtil and stops. An empty array would
     * count as delivered.
     */
    private boolean xApkFilesDelivered(Context context) {
        for (XAPKFile xf : xApks) {
            String fileName = Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(context, fileName, xf.mFileSize, false)) {
                SpUtil.putBoolean(context, fileName, false);
                return false;
            }
        }
        return true;
    }

    private boolean xApkFilesReadable(Context context) {
        for (XAPKFile xf : xApks) {
            String fileName = Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
            // A Helpers.getFileStatus result of 2 counts as unreadable and is stored in SpUtil as
            // false, the same way as a missing file.
            if (Helpers.getFileStatus(context, fileName) == 2) {
                SpUtil.putBoolean(context, fileName, false);
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the download service if the expansion files still have to be downloaded, with a
     * notification intent that brings this activity back.
     */
    private void launchDownloader(Activity context) {
        try {
            Intent launchIntent = context.getIntent();
            // The action and categories of the launch intent are copied, so tapping the
            // notification reopens this activity class the way it was launched. NEW_TASK allows
            // the start from outside an activity, and CLEAR_TOP brings an existing instance
            // forward by clearing the activities above it.
            Intent intentToLaunchThisActivityFromNotification = new Intent(context, context.getClass());
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }

            // FLAG_IMMUTABLE is required for PendingIntent on newer Android versions.
            // FLAG_UPDATE_CURRENT replaces the extras of a matching earlier pending intent.
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                    PendingIntent.getActivity(context, 0,
                            intentToLaunchThisActivityFromNotification,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                    ObbDownloaderService.class);

            // If download has started, connect to the service to receive
            // download progress
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                initializeDownloadService();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // The listener is not told about this failure.
            Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }

    private void initializeDownloadService() {
        // Build an IStub object which can connect to the service, using the
        // client that will be receiving lifecycle
        // events.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(mDownloaderClient, ObbDownloaderService.class);
        // Connects with mActivity, which checkObb set just before. The lifecycle callbacks later
        // reconnect and disconnect this same stub.
        mDownloaderClientStub.connect(mActivity);
    }

    private void registerActivityLifecycleCallbacks(Activity obbActivity) {
        // A later checkObb replaces the callbacks of the one before, so only one set follows.
        obbActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        obbActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(LOG_TAG, "onActivityStarted");
                mActivity = activity;
                // mActivity follows every started activity, but only activities of the checking
                // activity's class reconnect the stub. obbActivity is the activity passed to the
                // most recent checkObb.
                if (mDownloaderClientStub != null && obbActivity.getClass() == activity.getClass()) {
                    mDownloaderClientStub.connect(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(LOG_TAG, "onActivityStopped");
                // Pairs with onActivityStarted, so the stub stays disconnected while an activity
                // of that class is stopped.
                if (mDownloaderClientStub != null && obbActivity.getClass() == activity.getClass()) {
                    mDownloaderClientStub.disconnect(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroying the current activity clears mActivity. The next onActivityStarted sets
                // it again.
                if (activity == mActivity) {
                    mActivity = null;
                }
            }
        });
    }
}
