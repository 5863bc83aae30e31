package com.garvobex.onesdk.common.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A two-button alert built in code. Only one shows at a time; the player has to pick a button.
 */
public class BtAlertDialog {

    private static AlertDialog sDialog;

    /**
     * Shows the dialog in place of any one showing. A button closes it and runs its action.
     */
    public static void show(Activity activity, String title, String message, String positive, Runnable onPositive,
                            String negative, Runnable onNegative) {
        hideDialog();
        sDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, (dialog, which) -> onPositive.run())
                .setNegativeButton(negative, (dialog, which) -> onNegative.run())
                .show();
    }

    public static void hideDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
