/*
 * Adds one notice button to the current Unity activity and keeps it in a static field, so that the
 * pause, resume and destroy calls can reach it. initNoticeBoard must run first: before it, and
 * after destroyNoticeView, the other three calls do nothing because the field is null. Each call
 * to initNoticeBoard adds another button and keeps only the newest one.
 */
package com.jalsania.notice;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garvobex.onesdk.manager.bilibili.BilibiliSdkManager;
import com.jalsania.bridge.NativeManager;

/**
 * A notice button over the game activity's top-right corner. A tap opens the channel's notice
 * board; it hides while the activity is paused.
 */
public class NoticeBoardWrap {

    /**
     * loadCustomerServicePage type of the notice board.
     */
    private static final int PAGE_NOTICE = 5;

    /**
     * Holds only the most recently added button; it is null before initNoticeBoard and after
     * destroyNoticeView.
     */
    private static View sNoticeView;

    public static void initNoticeBoard() {
        Activity activity = NativeManager.getActivity();
        Button button = new Button(activity);
        button.setText("Notice");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BilibiliSdkManager.getInstance().loadCustomerServicePage(PAGE_NOTICE, "");
            }
        });
        // addContentView puts the button on top of the activity's current content instead of
        // replacing it.
        activity.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        sNoticeView = button;
    }

    public static void onActivityPause() {
        if (sNoticeView != null) {
            sNoticeView.setVisibility(View.GONE);
        }
    }

    public static void onActivityResume() {
        if (sNoticeView != null) {
            sNoticeView.setVisibility(View.VISIBLE);
        }
    }

    public static void destroyNoticeView() {
        if (sNoticeView != null) {
            ((ViewGroup) sNoticeView.getParent()).removeView(sNoticeView);
            // Clearing the field stops pause and resume from touching the detached view, and makes
            // a second destroy call do nothing.
            sNoticeView = null;
        }
    }
}
