/*
 * Checks that crashes passed to BtCrashUtil are stored and then sent at the next SDK init, which
 * also clears the store. Without storage permission they go into a JSON array in shared
 * preferences. With that permission they go into crash.txt in the game dir. A local TrackServer
 * receives the uploads, and the markers in its request bodies are counted.
 */
package com.garvobex.crash.library.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.garvobex.onesdk.common.utils.FileUtil;
import com.garvobex.onesdk.track.TrackTest;
import com.garvobex.stub.TrackServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BtCrashUtilTest {

    @Test
    public void crashesKeptThenSentAtNextInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity act = Robolectric.setupActivity(Activity.class);
        // Port 0 lets the server pick a free port, and init points the SDK's tracking URL at that
        // port.
        TrackServer ts = TrackServer.start(0);
        TrackTest.init(act, ts.getPort());
        BtCrashUtil u = BtCrashUtil.getInstance();
        u.uncaughtException(app, Thread.currentThread(), new Error());
        u.uncaughtException(app, Thread.currentThread(), new Error());
        SharedPreferences sp = app.getSharedPreferences("sp_file_crash", 0);
        // Each of the two crashes adds one element to the JSON array stored under sp_key_crash.
        assertEquals(2, new JSONArray(sp.getString("sp_key_crash", null)).length());
        TrackTest.init(act, ts.getPort());
        assertFalse(sp.contains("sp_key_crash"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File f = new File(FileUtil.getGameDir(app), "crash.txt");
        // The file starts out with text that isn't JSON; the one-element array read back
        // afterwards shows that the crash replaces that text instead of failing.
        Files.write(f.toPath(), "not json".getBytes());
        u.uncaughtException(app, Thread.currentThread(), new Error());
        assertEquals(1, new JSONArray(new String(Files.readAllBytes(f.toPath()))).length());
        TrackTest.init(act, ts.getPort());
        ts.stop();
        assertFalse(f.exists());
        String all = String.join("", ts.received);
        // Splitting on a marker gives one more piece than there are matches, so the count is
        // length minus 1. Three matches means two crashes from preferences plus one from the file.
        assertEquals(3, all.split("\"eventId\":\"500703\"").length - 1);
        assertEquals(3, all.split("\"crashOneId\":1001").length - 1);
        assertEquals(3, all.split("NextInit").length - 1);
    }
}
