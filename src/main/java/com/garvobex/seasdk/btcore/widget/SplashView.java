package com.garvobex.seasdk.btcore.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.garvobex.seasdk.btcore.common.util.AssetsUtil;
import com.garvobex.seasdk.btcore.common.util.RunnableHandler;

import java.util.List;

/**
 * A full-screen splash image laid over the activity's content for a moment.
 */
public class SplashView {

    /** How long the splash stays on screen. */
    private static final long SHOW_TIME_MS = 1500;

    public interface SplashFinishListener {
        void onFinish();
    }

    /**
     * Shows the first image in assets/garvobex/ over the activity, then removes it and calls
     * listener.onFinish() on the main thread. Without a splash image, onFinish() is called at once.
     */
    public static void showSplashView(Activity activity, final SplashFinishListener listener) {
        List<String> files = AssetsUtil.getInstance().getSplashFile(activity);
        if (files.isEmpty()) {
            listener.onFinish();
            return;
        }
        final ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(AssetsUtil.getInstance().getBitmapByName(activity, "garvobex/" + files.get(0)));
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RunnableHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                AssetsUtil.getInstance().recycleBitmap(view);
                listener.onFinish();
            }
        }, SHOW_TIME_MS);
    }
}
