/*
 * Drives MainActivity after GameStart.launchGame and checks what reaches the game engine and the
 * SDK. Before each test the activity is launched again and UnityPlayer.messages and the SDK's
 * request log are emptied, so assertions see only what that test caused. told() pops the newest
 * engine message as JSON, and set() writes private static fields of LayoutParamsRefreshUtil by
 * reflection so the layout test starts from a known state. The tests cover the layout refresh on
 * window focus, pause and resume with the notice button, and the keyboard, volume, permission and
 * image-pick replies sent to the game.
 */
package com.jalsania.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gs.android.GameSDK;
import com.jalsania.wrap.PermissionUtilWrap;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The activity under test, replaced in start() before every test.
     */
    private MainActivity m;

    /**
     * Holds the list object the SDK exposes as requests when the test instance is made; tests read
     * its last entry as the SDK's latest call.
     */
    private final List<String> req = GameSDK.getInstance().requests;

    @Before
    public void start() throws Exception {
        m = (MainActivity) GameStart.launchGame();
        UnityPlayer.messages.clear();
        req.clear();
    }

    private static JSONObject told() throws Exception {
        // Removes the newest message, so a second call returns the one before it; it throws if no
        // message was sent.
        return new JSONObject(UnityPlayer.messages.remove(UnityPlayer.messages.size() - 1));
    }

    private static void set(String name, Object value) throws Exception {
        // getDeclaredField is needed because the fields are private; passing null to set works
        // only because they are static.
        Field f = LayoutParamsRefreshUtil.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void layoutRefresh() throws Exception {
        set("isStartUpFinishInited", false);
        set("index", 0);
        set("delta", 0);
        LayoutParamsRefreshUtil.ClearLayoutInfos("");
        // Before SetIsStartUpFinishInitedTrue a focus change records nothing, so the info list
        // stays "[]".
        m.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[]", LayoutParamsRefreshUtil.GetLayoutInfosJsonString(""));
        LayoutParamsRefreshUtil.SetIsStartUpFinishInitedTrue("");
        View v = m.mUnityPlayer.getView();
        View p = (View) v.getParent();
        // w is the parent's longer side and h its shorter one, so the expected size is landscape
        // whatever the parent's orientation.
        int w = Math.max(p.getWidth(), p.getHeight()), h = Math.min(p.getWidth(), p.getHeight());
        m.onWindowFocusChanged(true);
        // Right after the focus change the view is one pixel larger in each direction; running the
        // looper then brings it back to exactly w by h.
        assertEquals(w + 1, v.getLayoutParams().width);
        assertEquals(h + 1, v.getLayoutParams().height);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(w, v.getLayoutParams().width);
        assertEquals(h, v.getLayoutParams().height);
        // Collapsing the view to zero size makes the next focus change produce the third, all -1
        // entry.
        v.layout(0, 0, 0, 0);
        m.onWindowFocusChanged(true);
        JSONArray a = new JSONArray(LayoutParamsRefreshUtil.GetLayoutInfosJsonString(""));
        assertEquals(3, a.length());
        for (int i = 0; i < 3; i++) {
            JSONObject o = a.getJSONObject(i);
            // Worked case for the first entry: index 1, source "Native 1", fixedWidth w,
            // deltaedHeight h + 1, parentHeight equal to the parent's height; the second entry is
            // "Native 0" with height h.
            assertEquals(i + 1, o.getInt("index"));
            assertEquals(i == 1 ? "Native 0" : "Native 1", o.getString("source"));
            assertEquals(i == 2 ? -1 : w, o.getInt("fixedWidth"));
            assertEquals(i == 2 ? -1 : h + (i == 0 ? 1 : 0), o.getInt("deltaedHeight"));
            assertEquals(i == 2 ? -1 : p.getHeight(), o.getInt("parentHeight"));
        }
        LayoutParamsRefreshUtil.ClearLayoutInfos("");
        assertEquals("[]", LayoutParamsRefreshUtil.GetLayoutInfosJsonString(""));
        set("isStartUpFinishInited", false);
    }

    @Test
    public void pauseResumeNotice() throws Exception {
        ViewGroup content = m.findViewById(android.R.id.content);
        Button notice = null;
        // Keeps the last Button child of the content view; the test expects the notice to be one
        // of them, otherwise notice stays null and the later calls throw.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) {
                notice = (Button) content.getChildAt(i);
            }
        }
        // Pausing is expected to log "appOffline MainActivity" and hide the notice; resuming logs
        // "appOnline" and shows it again.
        m.onPause();
        assertEquals("appOffline MainActivity", req.get(req.size() - 1));
        assertEquals(View.GONE, notice.getVisibility());
        m.onResume();
        assertEquals("appOnline MainActivity", req.get(req.size() - 1));
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        // The notice click sends showNotice with an empty argument, hence the trailing space.
        assertEquals("showNotice ", req.get(req.size() - 1));
    }

    @Test
    public void wrapsTellGame() throws Exception {
        // keyboard: the visible frame shrinks, then comes back
        Display d = m.getWindowManager().getDefaultDisplay();
        int dh = d.getHeight();
        // Halving the display height and dispatching a global layout is how the test makes the
        // visible frame shrink as a keyboard would.
        shadowOf(d).setHeight(dh / 2);
        m.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        JSONObject o = told();
        assertEquals("key_keyboard_visibility", o.getString("msgkey"));
        assertTrue(o.getBoolean("shown"));
        shadowOf(d).setHeight(dh);
        m.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(told().getBoolean("shown"));
        // volume
        AudioManager am = (AudioManager) m.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        m.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        // Runs the main looper so the broadcast reaches its receiver before the message is read.
        ShadowLooper.idleMainLooper();
        o = told();
        assertEquals(3, o.getInt("volume"));
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), o.getInt("maxVolume"));
        // permissions granted, then denied
        for (int g : new int[]{0, -1}) {
            PermissionUtilWrap.requestPermissions("{\"requestCode\":7,\"perms\":[\"" + READ_PHONE_STATE + "\"]}");
            ShadowActivity.PermissionsRequest r = shadowOf(m).getLastRequestedPermission();
            m.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{g});
            o = told();
            assertEquals(g, o.getInt("statusCode"));
            assertEquals(7, o.getInt("requestCode"));
            assertEquals(READ_PHONE_STATE, o.getJSONArray("perms").getString(0));
        }
        // image picked, then cancelled
        Uri img = Uri.parse("content://pics/1");
        // Registers two bytes under the URI so the picker's copy can be compared with them after
        // the pick.
        shadowOf(m.getContentResolver()).registerInputStream(img, new ByteArrayInputStream(new byte[]{1, 2}));
        ImagePickerWrap.pickImage("");
        Intent pick = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(img));
        o = told();
        assertEquals(0, o.getInt("statusCode"));
        // On success the message's content is a file path holding a copy of the picked bytes.
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(Paths.get(o.getString("content"))));
        ImagePickerWrap.pickImage("");
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled pick is reported to the game with statusCode -2.
        assertEquals(-2, told().getInt("statusCode"));
    }
}
