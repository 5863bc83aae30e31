// Stands in for the APK expansion downloader library (its Play licence server refuses every request).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * The client's side of the connection to the download service.
 */
public interface IStub {
    void connect(Context c);

    void disconnect(Context c);

    /**
     * The messenger the service reports to.
     */
    Messenger getMessenger();
}
