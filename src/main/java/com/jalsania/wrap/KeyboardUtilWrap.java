package com.jalsania.wrap;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalsania.bridge.NativeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the game when the soft keyboard shows or hides, with its height.
 */
public class KeyboardUtilWrap {

    private static final String KEY_KEYBOARD = "key_keyboard_visibility";

    private static boolean sShown;

    /**
     * Watches the content view's layout. The keyboard counts as shown when it covers more than a
     * quarter of the root view; the game hears only changes.
     */
    public static void registerKeyboardVivibility(Activity activity) {
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                content.getWindowVisibleDisplayFrame(frame);
                int rootHeight = content.getRootView().getHeight();
                int keyboardHeight = rootHeight - frame.bottom;
                boolean shown = keyboardHeight > rootHeight / 4;
                if (shown == sShown) {
                    return;
                }
                sShown = shown;
                Map<String, Object> result = new HashMap<>(4);
                result.put("msgkey", KEY_KEYBOARD);
                result.put("statusCode", 0);
                result.put("shown", shown);
                result.put("height", shown ? keyboardHeight : 0);
                NativeManager.sendMessage(NativeManager.convertToJsonString(result));
            }
        });
    }
}
