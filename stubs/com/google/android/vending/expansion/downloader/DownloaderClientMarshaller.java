// Stands in for the APK expansion downloader library (its Play licence server refuses every request).
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

/**
 * Starts the download service and connects a client to it.
 */
public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    static final int MSG_STATE_CHANGED = 10;
    static final int MSG_PROGRESS = 11;

    /**
     * Starts serviceClass unless the main expansion file it expects is already in the OBB folder
     * at its size. notificationClient would reopen the app from a download notification; nothing
     * downloads here, so none is posted.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        DownloaderService service;
        try {
            service = (DownloaderService) serviceClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PackageManager.NameNotFoundException(serviceClass.getName());
        }
        if (!service.isDownloadRequired(context)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    /**
     * A stub that binds serviceClass, hands its messenger to client.onServiceConnected and passes
     * the service's state and progress messages to client on the main thread.
     */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), m -> {
                if (m.what == MSG_STATE_CHANGED) {
                    client.onDownloadStateChanged(m.arg1);
                } else if (m.what == MSG_PROGRESS) {
                    client.onDownloadProgress((DownloadProgressInfo) m.obj);
                }
                return true;
            }));
            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // A null binder means no service (Android reports that through onNullBinding).
                    if (service != null) {
                        client.onServiceConnected(new Messenger(service));
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The client has no call for this; its next connect binds again.
                }
            };
            private boolean mBound;

            @Override
            public void connect(Context c) {
                if (!mBound) {
                    mBound = c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
                }
            }

            @Override
            public void disconnect(Context c) {
                if (mBound) {
                    c.unbindService(mConnection);
                    mBound = false;
                }
            }

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }
        };
    }
}
