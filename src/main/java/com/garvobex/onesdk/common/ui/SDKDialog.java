package com.garvobex.onesdk.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner and an optional message. It cannot be cancelled by the user.
 */
public class SDKDialog extends Dialog {
    private final TextView messageView;

    public SDKDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(30, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    /** Shows the dialog with the message; an empty message shows the spinner alone. */
    public void showDialog(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        show();
    }
}
