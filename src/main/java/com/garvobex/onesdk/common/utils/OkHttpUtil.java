/*
 * Lazily built singleton that hands out one HTTP client and one Gson, each created once with the
 * instance and reused by every caller.
 */
package com.garvobex.onesdk.common.utils;

import android.content.Context;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient and Gson the SDK shares.
 */
public class OkHttpUtil {
    private static OkHttpUtil instance;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Gson gson = new Gson();

    private OkHttpUtil() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized OkHttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Gson getGson() {
        return gson;
    }
}
