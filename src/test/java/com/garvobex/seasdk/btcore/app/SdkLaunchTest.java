/*
 * Drives SdkLaunchActivity through its OBB paths and checks how the game is started and what is
 * tracked. With no OBB, the game starts after a delay. A valid OBB is validated, part of it may be
 * unzipped, and it is skipped on later launches. A corrupt OBB is deleted and the download service
 * is started. Download states from the service show dialogs or failure text and are tracked. The
 * tests set expected OBB size, version and unzip options through static ObbMetaData fields, which
 * tearDown resets.
 */
package com.garvobex.seasdk.btcore.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvobex.obb.ObbMetaData;
import com.garvobex.obb.R;
import com.garvobex.onesdk.common.utils.ManifestUtil;
import com.garvobex.sdk.obb.ObbDownloaderService;
import com.garvobex.seasdk.btcore.common.constant.TrackEventType;
import com.garvobex.sdk.obb.util.ZipUtilTest;
import com.garvobex.stub.TrackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkLaunchTest {
    private Application app;
    private SdkLaunchActivity a;
    private final List<String> req = new ArrayList<>();
    private Messenger client;

    /** A clock that moves 1 ms at each read by an AsyncTask worker, as time passes while it reads. */
    @Implements(SystemClock.class)
    public static class MovingClock extends ShadowPausedSystemClock {
        @Implementation
        protected static long uptimeMillis() {
            if (Thread.currentThread().getName().startsWith("AsyncTask")) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
            return ShadowPausedSystemClock.uptimeMillis();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("ext");
    }

    @After
    public void tearDown() {
        // ObbMetaData fields are static and set by the tests, so they are put back here to keep
        // one test's OBB settings from reaching the next.
        ObbMetaData.size = 0;
        ObbMetaData.version = 1;
        ObbMetaData.unzip = false;
        ObbMetaData.unzipPart = null;
    }

    private SdkLaunchActivity launch() {
        // The extra k=v lets awaitGame check that the launch extras are passed on to the game.
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("k", "v");
        return a = Robolectric.buildActivity(SdkLaunchActivity.class, i).setup().get();
    }

    private File obb(int version, Object... entries) throws Exception {
        ObbMetaData.version = version;
        // Trace: version 2 gives "main.2.<package>.obb" in the OBB dir. The expected size is set
        // to the file's length so the size matches.
        File f = new File(app.getObbDir(), "main." + version + "." + app.getPackageName() + ".obb");
        ZipUtilTest.zip(f, entries);
        ObbMetaData.size = (int) f.length();
        return f;
    }

    /**
     * One byte in the middle is overwritten, which changes the content but not the length.
     */
    private static void flip(File f) throws Exception {
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.seek(f.length() / 2);
            r.write(1);
        }
    }

    private TextView tv() {
        return a.findViewById(R.id.tv_tips);
    }

    private String tips() {
        return tv().getText().toString();
    }

    /** Runs the main looper, moving the clock, until the game starts. */
    private void awaitGame() throws Exception {
        // Up to 9000 rounds: each advances the main looper by 1 ms and sleeps 1 ms so worker
        // threads can run, until an activity start appears.
        for (int i = 0; i < 9000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(1, MILLISECONDS);
            Thread.sleep(1);
        }
        Intent g = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ubgame.action.main", g.getAction());
        assertEquals("v", g.getStringExtra("k"));
        assertTrue(a.isFinishing());
    }

    /**
     * Validation is detected by an "onValidateCompleted" line under the BtsdkLog_obb tag.
     */
    private static boolean validated() {
        return ShadowLog.getLogsForTag("BtsdkLog_obb").stream().anyMatch(l -> l.msg.startsWith("onValidateCompleted"));
    }

    /** Puts a recorder between the launcher and the real download service. */
    private void bindService() {
        // The handler keeps the latest replyTo as the client, records "what:arg1" and forwards a
        // copy to the real service, since the message being handled is still in use and can't be
        // sent itself.
        Messenger s = new Messenger(Robolectric.buildService(ObbDownloaderService.class).create().get().onBind(null));
        Messenger m = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            client = msg.replyTo != null ? msg.replyTo : client;
            req.add(msg.what + ":" + msg.arg1);
            try {
                s.send(Message.obtain(msg));
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }));
        // From now on, bindService for ObbDownloaderService gets the recorder's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownloaderService.class), m.getBinder());
    }

    @Test
    public void noObbStartsGameAfterDelay() throws Exception {
        launch();
        assertNull(shadowOf(app).peekNextStartedActivity());
        awaitGame();
    }

    @Test
    @Config(shadows = MovingClock.class)
    public void goodObbValidatesUnzipsThenSkips() throws Exception {
        // The server listens on the port of the manifest's sdkSaServerUrl, where the tracking the
        // app sets up at start sends its events.
        TrackServer server = TrackServer.start(Uri.parse(ManifestUtil.getMetaData(app, "sdkSaServerUrl")).getPort());
        try {
            goodObb();
            // the tracking that the app sets up at start carries the launcher's events
            for (int i = 0; i < 100 && !server.received.toString().contains(TrackEventType.OBB_UNZIP_SUCCESS.eventId); i++) {
                Thread.sleep(50);
            }
            String events = server.received.toString();
            assertTrue(events.contains(TrackEventType.OBB_VALIDATE_SUCCESS.eventId));
            assertTrue(events.contains(TrackEventType.OBB_UNZIP_SUCCESS.eventId));
        } finally {
            server.stop();
        }
    }

    private void goodObb() throws Exception {
        // The first launch validates the 1000-byte OBB. After the flip, the second launch still
        // starts the game and keeps the file, so an OBB that has passed validation is not checked
        // again.
        File f = obb(1, "m", new byte[1000]);
        launch();
        awaitGame();
        assertTrue(tips().startsWith(a.getString(R.string.tips_obb_validate, "")));
        flip(f);
        launch();
        awaitGame();
        assertTrue(f.exists());
        // With unzipPart "movie", only movie/a (5000 bytes) is extracted under files/res, and b is
        // left out.
        obb(2, "movie/a", new byte[5000], "b", new byte[100]);
        ObbMetaData.unzip = true;
        ObbMetaData.unzipPath = "res";
        ObbMetaData.unzipPart = "movie";
        launch();
        awaitGame();
        assertEquals(a.getString(R.string.tips_obb_unzip, "100%"), tips());
        assertEquals(5000, new File(app.getFilesDir(), "res/movie/a").length());
        assertFalse(new File(app.getFilesDir(), "res/b").exists());
    }

    @Test
    public void badCrcDeletesDownloadsAndFails() throws Exception {
        // The corrupt OBB is expected to be deleted, the download service started and the failure
        // text shown.
        File f = obb(1, "a", new byte[1000]);
        flip(f);
        bindService();
        launch();
        for (int i = 0; i < 2000 && !tips().equals(a.getString(R.string.state_failed)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(1);
        }
        assertFalse(f.exists());
        assertEquals(ObbDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(a.getString(R.string.state_failed), tips());
        // A main-looper task is expected to be scheduled 3000 ms after the current time.
        assertEquals(SystemClock.uptimeMillis() + 3000, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
    }

    @Test
    public void downloadStatesPauseOrFail() throws Exception {
        // A size with no file on disk makes the launcher turn to the download service bound below.
        ObbMetaData.size = 1000;
        bindService();
        launch();
        // 10 is the message the service sends a state in
        int[] ps = {7, 8, 9, 10, 11, 12, 14, 6, 13};
        // For each state in ps, cs holds the state value expected in the OBB_DOWNLOAD_FAIL log. In
        // assertNotSame, the old d is read before the new dialog is assigned, so every state must
        // open a new dialog.
        int[] cs = {3, 2, 2, 2, 2, 2, 4, 5, 5};
        AlertDialog d = null;
        for (int i = 0; i < ps.length; i++) {
            ShadowLog.clear();
            client.send(Message.obtain(null, 10, ps[i], 0));
            ShadowLooper.idleMainLooper();
            assertNotSame(d, d = ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(d.isShowing());
            String t = ShadowLog.getLogsForTag("BtOneSDK").get(0).msg;
            assertTrue(t, t.contains(TrackEventType.OBB_DOWNLOAD_FAIL.eventId) && t.contains("state=" + cs[i]));
        }
        // These states show the failure text instead.
        for (int s : new int[]{15, 16, 17, 18, 19}) {
            tv().setText("");
            client.send(Message.obtain(null, 10, s, 0));
            ShadowLooper.idleMainLooper();
            assertEquals(a.getString(R.string.state_failed), tips());
        }
        tv().setText("");
        req.clear();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button sends the service what 3 with arg1 1, then what 2 with arg1 0.
        assertEquals(Arrays.asList("3:1", "2:0"), req);
        assertEquals(a.getString(R.string.state_failed), tips());
        // another activity goes away, then the download completes: the launcher validates
        Robolectric.buildActivity(Activity.class).create().destroy();
        client.send(Message.obtain(null, 10, 5, 0));
        for (int i = 0; i < 2000 && !validated(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(1);
        }
        assertTrue(validated());
    }

    @Test
    public void splashIsBackground() throws Exception {
        launch();
        ImageView iv = a.findViewById(R.id.iv_bg);
        // The background is expected to match splash.png decoded from the assets.
        assertTrue(((BitmapDrawable) iv.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(app.getAssets().open("garvobex/splash.png"))));
    }
}
