// Stand-in for the Unity engine's player (the game's runtime is not part of this build).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the game view and records every message the native side sends to the game's scripts.
 */
public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    /**
     * Each message text given to UnitySendMessage, in order: what the game was told.
     */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private final FrameLayout mView;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
        mView = new FrameLayout(activity);
    }

    public View getView() {
        return mView;
    }

    /**
     * Ends the engine: its view leaves the screen and its activity is no longer current.
     */
    public void quit() {
        Log.d(TAG, "quit");
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        if (currentActivity == mView.getContext()) {
            currentActivity = null;
        }
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(message);
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
