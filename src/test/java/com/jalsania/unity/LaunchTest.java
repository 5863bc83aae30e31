package com.jalsania.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherReachesGameAndSdkInitSucceeds() throws Exception {
        UnityPlayer.messages.clear();
        Activity game = GameStart.launchGame();
        assertTrue(game instanceof MainActivity);
        JSONObject init = new JSONObject(UnityPlayer.messages.get(0));
        assertEquals("key_sdk_init", init.getString("msgkey"));
        assertEquals(0, init.getInt("statusCode"));
    }
}
