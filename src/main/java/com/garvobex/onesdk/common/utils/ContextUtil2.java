package com.garvobex.onesdk.common.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the game activity, set at SDK init, and the application context, set when the app starts
 * and again at SDK init.
 */
public class ContextUtil2 {
    private static final ContextUtil2 instance = new ContextUtil2();
    private Activity activity;
    private Context context;

    private ContextUtil2() {
    }

    public static ContextUtil2 getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        setContext(activity);
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }
}
