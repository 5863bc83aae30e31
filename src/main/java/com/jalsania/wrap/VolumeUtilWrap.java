/*
 * Registers an anonymous receiver for the volume-changed broadcast on the given context. Each
 * delivery reads the music stream's current and maximum volume from AudioManager and sends both to
 * the game as JSON with statusCode 0.
 */
package com.jalsania.wrap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.jalsania.bridge.NativeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the game the music volume each time the system volume changes.
 */
public class VolumeUtilWrap {

    private static final String KEY_VOLUME = "key_volume_change";

    public static void registerVolumeChangeReceiver(Context context) {
        // The broadcast can fire for any stream, but the message always reports STREAM_MUSIC, so
        // the game may get the same values more than once.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                Map<String, Object> result = new HashMap<>(4);
                result.put("msgkey", KEY_VOLUME);
                result.put("statusCode", 0);
                // This is a step index from 0 to maxVolume, not a fraction; for example 7 of 15 is
                // about half.
                result.put("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                result.put("maxVolume", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                NativeManager.sendMessage(NativeManager.convertToJsonString(result));
            }
        }, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }
}
