package com.jalsania.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the game scripts and the Android side: the Unity activity, JSON helpers and the
 * messages sent back to the game.
 */
public class NativeManager {
    private static final String TAG = "NativeManager";

    /**
     * The game object and method in the Unity scene that receive every native message.
     */
    public static final String GAME_OBJECT = "NativeManager";

    public static final String CALLBACK_METHOD = "OnNativeMessage";

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    /**
     * Reads one level of a JSON object. Values stay as org.json gives them (Integer, Long, Double,
     * Boolean, String, JSONObject, JSONArray). Empty or bad text gives an empty map.
     */
    public static Map<String, Object> convertToJsonMap(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                map.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "convertToJsonMap: " + json, e);
        }
        return map;
    }

    public static String convertToJsonString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Tells the game: the JSON text goes to CALLBACK_METHOD of GAME_OBJECT.
     */
    public static void sendMessage(String json) {
        Log.d(TAG, "sendMessage " + json);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_METHOD, json);
    }

    /**
     * The id of the resource of the given type ("mipmap", "drawable", ...) and name in the app's
     * package, 0 when there is none.
     */
    public static int getResId(String type, String name) {
        Context context = getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
