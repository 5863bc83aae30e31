/*
 * Follows the whole start path: GameStart.launchGame must end in MainActivity, the phone-state
 * permission asked on the way must be granted, and the first message the game gets must be a
 * successful SDK init.
 */
package com.jalsania.unity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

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
    public void launcherReachesGameThroughPermissionHelperAndSdkInitSucceeds() throws Exception {
        // Clearing first makes messages.get(0) the first message of this launch.
        UnityPlayer.messages.clear();
        Activity game = GameStart.launchGame();
        assertTrue(game instanceof MainActivity);
        // only the permission helper asks for these, and the start grants what is asked
        assertEquals(PackageManager.PERMISSION_GRANTED, game.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
        JSONObject init = new JSONObject(UnityPlayer.messages.get(0));
        assertEquals("key_sdk_init", init.getString("msgkey"));
        assertEquals(0, init.getInt("statusCode"));
    }
}
