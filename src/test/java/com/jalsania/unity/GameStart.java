package com.jalsania.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.garvobex.onesdk.common.utils.ManifestUtil;
import com.garvobex.stub.TrackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app. Starts the tracking-server stand-in, the launcher from the
 * app's launcher intent and, through the intent it sends and the permission helper, the game
 * activity; then plays the game's script part from a calls file (one "Class.method {json}" a line), printing each return value and
 * what the game was told. Run by `mvn test -Pstart [-Dcalls=FILE]`, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /**
     * Starts the launcher from the launcher intent and follows it through the permission helper,
     * granting what it asks as a player would, into the game activity.
     */
    public static Activity launchGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity helper = start(shadowOf(app).getNextStartedActivity());
        PermissionsRequest ask = shadowOf(helper).getLastRequestedPermission();
        if (ask != null) {
            shadowOf(app).grantPermissions(ask.requestedPermissions);
            int[] granted = new int[ask.requestedPermissions.length];
            helper.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        }
        Activity activity = start(shadowOf(app).getNextStartedActivity());
        settle();
        return activity;
    }

    private static Activity start(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs what is due on the main looper, giving the app's worker threads a moment to post back. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(ManifestUtil.getMetaData(app, "sdkSaServerUrl")).getPort();
        TrackServer server = TrackServer.start(port);
        try {
            Activity game = launchGame();
            System.out.println("started " + game.getClass().getName());
            String calls = System.getProperty("calls", "start/calls.txt");
            for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int space = line.indexOf(' ');
                String target = space < 0 ? line : line.substring(0, space);
                String json = space < 0 ? "" : line.substring(space + 1).trim();
                int dot = target.lastIndexOf('.');
                Method method = bridgeClass(target.substring(0, dot)).getMethod(target.substring(dot + 1), String.class);
                System.out.println("> " + line);
                Object result = method.invoke(null, json);
                settle();
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static Class<?> bridgeClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName("com.jalsania.wrap." + name);
        } catch (ClassNotFoundException e) {
            return Class.forName("com.jalsania.unity." + name);
        }
    }
}
