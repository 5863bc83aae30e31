// Stands in for the APK expansion downloader library (its Play licence server refuses every request).
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * The expansion file download service. It answers DownloaderServiceMarshaller's messages and
 * reports its state to the client that registered through onClientUpdated. A download needs the
 * Play licence server first; its stand-in refuses, so the client hears STATE_FAILED_UNLICENSED.
 */
public abstract class DownloaderService extends Service {

    private static final String TAG = "DownloaderService";

    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), m -> {
        switch (m.what) {
            case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE:
                report(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                break;
            case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
                mClient = m.replyTo;
                // A newly registered client gets the download tried, like a continue request.
            case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE:
                download();
                break;
        }
        return true;
    }));

    /**
     * The app's key for the Play licence server.
     */
    public abstract String getPublicKey();

    /**
     * Salt for keeping the licence answer on the device.
     */
    public abstract byte[] getSALT();

    /**
     * Version and size of the main expansion file the app expects (the licence server, which
     * names the files, names none here).
     */
    public abstract int getMainVersion(Context c);

    public abstract long getMainSize(Context c);

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    boolean isDownloadRequired(Context c) {
        return !Helpers.doesFileExist(c, Helpers.getExpansionAPKFileName(c, true, getMainVersion(c)), getMainSize(c), false);
    }

    private void download() {
        if (isDownloadRequired(this)) {
            // The files to fetch come from the Play licence server, asked with the app's key and
            // salt. Its stand-in refuses every request, so nothing is fetched.
            Log.w(TAG, "Licence refused for " + getPackageName() + " (key of " + getPublicKey().length()
                    + " chars, salt of " + getSALT().length + " bytes)");
            report(IDownloaderClient.STATE_FAILED_UNLICENSED);
        } else {
            report(IDownloaderClient.STATE_COMPLETED);
        }
        stopSelf();
    }

    private void report(int state) {
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
