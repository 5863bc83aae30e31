/*
 * Drives three SDK screens under Robolectric. BrowserActivity is tested for its WebView URL,
 * loading dialog, error text, navigation buttons and 60 s timeout. PermissionHelperActivity is
 * tested for the mode it reads from manifest meta-data and its deny, settings and retry dialog
 * flow. BtLoadDexActivity is tested for its loading dialog, the finish flag it writes and its
 * back-press handling. The helpers find views by resource name through ResourceUtil and change
 * manifest meta-data before each activity is built.
 */
package com.garvobex.onesdk.frame.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.garvobex.onesdk.common.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.TimerTask;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * If no view has the given name, findViewById returns null and the call throws here.
     */
    private static void click(Activity a, String id) {
        a.findViewById(ResourceUtil.getId(a, id)).performClick();
    }

    private static boolean shown(Activity a, String id) {
        return a.findViewById(ResourceUtil.getId(a, id)).getVisibility() == View.VISIBLE;
    }

    private BrowserActivity browser() {
        return browser("https://h.test/p", "x");
    }

    /**
     * The extra values are added to the bundle that getUrlBundle returns from the intent; the page
     * is expected to load the URL with them appended as a query.
     */
    private BrowserActivity browser(String url, String a) {
        Intent i = BrowserActivity.getUrlIntent(app, url);
        Bundle b = BrowserActivity.getUrlBundle(i);
        b.putString("a", a);
        b.putInt("b", 2);
        return Robolectric.buildActivity(BrowserActivity.class, i).setup().get();
    }

    @Test
    public void browserPage() throws Exception {
        BrowserActivity a = browser();
        WebView w = a.webView;
        ShadowWebView sw = shadowOf(w);
        assertEquals("https://h.test/p?a=x&b=2", sw.getLastLoadedUrl());
        // A started page shows the loading dialog and keeps the webview hidden until progress
        // reaches 100.
        sw.getWebViewClient().onPageStarted(w, "https://h.test/p?a=x&b=2", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shown(a, "webview"));
        sw.getWebChromeClient().onProgressChanged(w, 100);
        // The main looper is idled so that work posted by the progress callback runs before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(a, "webview"));
        assertFalse(shown(a, "bterrormsg"));
        // An http link is loaded in the same WebView and reported as handled (true); a tel: link
        // is left to the system (false).
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(w, "https://h.test/q"));
        assertEquals("https://h.test/q", sw.getLastLoadedUrl());
        assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(w, "tel:1"));
        // With two history entries pushed, left_back, forward and refresh are each expected to
        // call the WebView exactly once.
        sw.pushEntryToHistory("u1");
        sw.pushEntryToHistory("u2");
        click(a, "left_back");
        click(a, "forward");
        click(a, "refresh");
        assertEquals(1, sw.getGoBackInvocations());
        assertEquals(1, sw.getGoForwardInvocations());
        assertEquals(1, sw.getReloadInvocations());
        // openout hands the current URL, query included, to another app through ACTION_VIEW;
        // return_app then finishes the activity.
        click(a, "openout");
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://h.test/p?a=x&b=2", out.getDataString());
        click(a, "return_app");
        assertTrue(a.isFinishing());
        // a load error, then progress 100, keeps the error text
        a = browser();
        w = a.webView;
        // An error reported before progress 100 must win, so the error text shows and the webview
        // stays hidden.
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "x", "https://h.test/p");
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(a, "bterrormsg"));
        assertFalse(shown(a, "webview"));
        // a refresh after the error loads the page again
        click(a, "refresh");
        // The new onPageStarted after refresh clears the error, so progress 100 shows the page
        // again.
        shadowOf(w).getWebViewClient().onPageStarted(w, "https://h.test/p", null);
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(a, "webview"));
        assertFalse(shown(a, "bterrormsg"));
        // a URL with a query gets "&", and the values are encoded
        a = browser("https://h.test/p?z=1", "x y&z=1");
        // Worked trace: the existing "?z=1" makes the separator "&", and "x y&z=1" is encoded as
        // space to %20, & to %26 and = to %3D.
        assertEquals("https://h.test/p?z=1&a=x%20y%26z%3D1&b=2", shadowOf(a.webView).getLastLoadedUrl());
        // the 60 s timeout
        a = browser();
        w = a.webView;
        shadowOf(w).getWebViewClient().onPageStarted(w, "https://h.test/p", null);
        // The private timerTask is fetched and run directly instead of waiting 60 s. Cancelling it
        // first stops the Timer from firing it later, and run still executes because cancel only
        // affects scheduling.
        java.lang.reflect.Field f = BrowserActivity.class.getDeclaredField("timerTask");
        f.setAccessible(true);
        TimerTask t = (TimerTask) f.get(a);
        t.cancel();
        t.run();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(a, "bterrormsg"));
        assertFalse(shown(a, "webview"));
    }

    /**
     * Writes btPermissionMode into the app's live manifest meta-data before building, so the new
     * activity sees the given mode.
     */
    private ActivityController<PermissionHelperActivity> perm(int mode) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("btPermissionMode", mode);
        return Robolectric.buildActivity(PermissionHelperActivity.class).setup();
    }

    /**
     * Idling after the click runs whatever the button handler posted.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The game activity is expected to be started by its class name while the helper activity
     * finishes.
     */
    private static void assertGame(Activity a) {
        assertEquals("com.jalsania.unity.MainActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void permissionModes() throws Exception {
        // Trace of Math.min(i, 2): mode 2 asks for phone state, mode 3 for storage, and modes 4, 0
        // and 9 for both. No mode finishes while its request is pending. Mode 1 asks for nothing
        // and starts the game at once.
        String[][] asked = {{READ_PHONE_STATE}, {WRITE_EXTERNAL_STORAGE}, {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}};
        int[] modes = {2, 3, 4, 0, 9};
        for (int i = 0; i < modes.length; i++) {
            PermissionHelperActivity a = perm(modes[i]).get();
            assertArrayEquals(asked[Math.min(i, 2)], shadowOf(a).getLastRequestedPermission().requestedPermissions);
            assertFalse(a.isFinishing());
        }
        assertGame(perm(1).get());
        // granted
        PermissionHelperActivity a = perm(2).get();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // 0 is PERMISSION_GRANTED, and a granted result goes straight to the game.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0});
        assertGame(a);
        // denied: settings, still denied on return, then go on
        a = perm(4).get();
        r = shadowOf(a).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED; the dialog's positive button opens the app-details settings
        // screen for this package.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1});
        press(AlertDialog.BUTTON_POSITIVE);
        Intent s = shadowOf(a).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, s.getAction());
        assertEquals("package:" + app.getPackageName(), s.getDataString());
        // On return from settings with the permission still missing, the dialog shows again, and
        // the negative button gives up and starts the game anyway.
        shadowOf(a).receiveResult(s, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertGame(a);
        // settings granted on return
        a = perm(3).get();
        r = shadowOf(a).getLastRequestedPermission();
        // An empty result array is handled like a denial. The permission is granted while settings
        // are open, so the return leads straight to the game.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[0]);
        press(AlertDialog.BUTTON_POSITIVE);
        s = shadowOf(a).getNextStartedActivity();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(a).receiveResult(s, Activity.RESULT_CANCELED, null);
        assertGame(a);
        // the dialog goes with the activity
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        ActivityController<PermissionHelperActivity> c = perm(2);
        a = c.get();
        r = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // Destroying the activity is expected to dismiss the dialog it showed.
        c.destroy();
        assertFalse(d.isShowing());
    }

    @Test
    public void loadDex() throws Exception {
        // Setup shows a dialog and writes config.properties with FLAG_LOAD_FINISH set to "true".
        // Back press then sends the user to the home screen instead of finishing.
        BtLoadDexActivity a = Robolectric.buildActivity(BtLoadDexActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(a.getExternalFilesDir(null), "config.properties"))) {
            p.load(in);
        }
        assertEquals("true", p.getProperty(BtLoadDexActivity.FLAG_LOAD_FINISH));
        a.onBackPressed();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(a.isFinishing());
    }
}
