package com.garvobex.onesdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.garvobex.seasdk.btcore.common.util.AssetsUtil;

import java.util.List;

/**
 * The full-screen splash shown while the game switches scenes. Call on the UI thread.
 */
public class SplashUtil {
    private static Dialog dialog;

    /** Shows the first splash image of assets/garvobex/ full-screen, replacing one already shown. */
    public static void showTransitionDialog(Activity activity) {
        hideTransitionDialog();
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        List<String> files = AssetsUtil.getInstance().getSplashFile(activity);
        if (!files.isEmpty()) {
            image.setImageBitmap(AssetsUtil.getInstance().getBitmapByName(activity, "garvobex/" + files.get(0)));
        }
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(image);
        dialog.show();
    }

    public static void hideTransitionDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
