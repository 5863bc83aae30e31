/*
 * Provides a lazily created singleton that reads splash images from the app's assets.
 * getSplashFile lists the garvobex folder. Callers put "garvobex/" in front of a name and pass it
 * to getBitmapByName. recycleBitmap frees a decoded bitmap once its ImageView no longer needs it.
 * Failures are logged rather than thrown.
 */
package com.garvobex.seasdk.btcore.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.garvobex.onesdk.common.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the splash images kept in assets/garvobex/.
 */
public class AssetsUtil {

    /**
     * The folder name carries no slash, so names from getSplashFile need "garvobex/" in front
     * before getBitmapByName can open them.
     */
    private static final String SPLASH_DIR = "garvobex";

    private static AssetsUtil instance;

    private AssetsUtil() {
    }

    /**
     * synchronized so that two threads racing on first use still end up sharing one instance.
     */
    public static synchronized AssetsUtil getInstance() {
        if (instance == null) {
            instance = new AssetsUtil();
        }
        return instance;
    }

    /**
     * Names (not paths) of the files in assets/garvobex/; empty when there are none.
     */
    public List<String> getSplashFile(Context context) {
        List<String> names = new ArrayList<>();
        try {
            String[] files = context.getAssets().list(SPLASH_DIR);
            // AssetManager.list can return null; this check keeps the result an empty list in that
            // case.
            if (files != null) {
                names.addAll(Arrays.asList(files));
            }
        } catch (IOException e) {
            LogUtil.e("getSplashFile: " + e.getMessage());
        }
        return names;
    }

    /**
     * Decodes the asset at assetPath, null when it cannot be read or decoded.
     */
    public Bitmap getBitmapByName(Context context, String assetPath) {
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.e("getBitmapByName " + assetPath + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Takes the bitmap off the view and recycles it.
     */
    public void recycleBitmap(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // The view is cleared before recycling, so it never draws a bitmap that has been recycled.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The isRecycled check keeps the same bitmap from being recycled twice.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
