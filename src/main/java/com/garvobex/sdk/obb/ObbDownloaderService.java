package com.garvobex.sdk.obb;

import android.content.Context;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion file download service: its licence key is the obb_key resource, and the
 * main file it expects is the one ObbConfig names.
 */
public class ObbDownloaderService extends DownloaderService {

    private static final byte[] SALT = new byte[]{
            7, -21, 33, 90, -4, 12, 61, -77, 18, 5, -120, 44, 9, -3, 70, 101, -56, 27, 14, -9
    };

    @Override
    public String getPublicKey() {
        return ObbConfig.getObbKey(this);
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public int getMainVersion(Context c) {
        return ObbConfig.getMainVersion(c);
    }

    @Override
    public long getMainSize(Context c) {
        return ObbConfig.getMainSize(c);
    }
}
