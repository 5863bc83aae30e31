/*
 * Tests the static bridge methods of OneSDKWrap with the game launched. Results are read in two
 * places: JSON messages the game gets through UnityPlayer.messages, looked up by msgkey in msg and
 * code, and the text lines GameSDK appends to requests, such as "createRole r1,Ann,s1,S". setUp
 * clears both and sets the pay result to false, so pay fails unless a test turns it on. ROLE and
 * PAY are JSON member lists without braces, joined into objects as needed. Many calls post work to
 * the main looper, so idle() runs it before assertions.
 */
package com.jalsania.wrap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.garvobex.onesdk.frame.activity.BrowserActivity;
import com.garvobex.onesdk.manager.BtOneSDKManager;
import com.garvobex.onesdk.manager.bilibili.BilibiliSdkManager;
import com.garvobex.stub.TrackServer;
import com.google.gson.Gson;
import com.gs.android.GameSDK;
import com.jalsania.unity.GameStart;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OneSDKWrapTest {
    /**
     * Role fields shared by several tests; the pay test swaps s1 for s2 to see pay fields override
     * the role entered earlier.
     */
    private static final String ROLE = "\"roleId\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"s1\",\"serverName\":\"S\",\"roleLevel\":3,"
            + "\"roleCTime\":1600000000,\"loginTime\":\"t\",\"lastLogoutTime\":\"t\",\"registerTime\":\"1600000000\"";
    private static final String PAY = "\"money\":6,\"payType\":1,\"moreCharge\":0,\"productName\":\"gem\",\"rate\":10,"
            + "\"gameGold\":\"60\",\"goodsId\":\"g1\",\"outOrderNo\":\"o1\",\"coinsAmount\":60,\"platformGoodsId\":\"p1\"";
    private Activity act;
    private final GameSDK sdk = GameSDK.getInstance();

    @Before
    public void setUp() throws Exception {
        act = GameStart.launchGame();
        UnityPlayer.messages.clear();
        sdk.requests.clear();
        sdk.setPayResult(false);
    }

    private static void idle() {
        // Runs only tasks already due on the main looper; the clock is not moved forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message the game got under msgkey key, or null. */
    private static JSONObject msg(String key) throws Exception {
        // Scanning from the end returns the newest match; messages without msgkey give "" from
        // optString and are skipped.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            JSONObject o = new JSONObject(UnityPlayer.messages.get(i));
            if (key.equals(o.optString("msgkey"))) return o;
        }
        return null;
    }

    private static int code(String key) throws Exception {
        // Throws NullPointerException if no message with that key exists.
        return msg(key).getInt("statusCode");
    }

    private static void login() {
        OneSDKWrap.login("{}");
        idle();
    }

    @Test
    public void init() throws Exception {
        Field f = BtOneSDKManager.class.getDeclaredField("mInitSuccess");
        f.setAccessible(true);
        // Resetting the private flag makes checkSdkInit report -1 before init runs again.
        f.set(BtOneSDKManager.getInstance(), false);
        assertEquals(-1, OneSDKWrap.checkSdkInit("{}"));
        int shown = ShadowDialog.getShownDialogs().size();
        OneSDKWrap.init("{\"isHideSplash\":true}");
        // With isHideSplash true no dialog is shown; without it a splash dialog is shown and
        // already closed.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(0, OneSDKWrap.checkSdkInit("{}"));
        assertEquals(0, code("key_sdk_init"));
        OneSDKWrap.init("{}");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the game's scripts call from the engine's thread; the splash still shows and goes on the UI thread
        Thread engine = new Thread(() -> OneSDKWrap.init("{}"));
        engine.start();
        engine.join();
        idle();
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginLogout() throws Exception {
        login();
        // The sum is zero when both the terms and the login codes are 0.
        assertEquals(0, code("key_sdk_show_terms") + code("key_sdk_login"));
        JSONObject m = msg("key_sdk_login");
        String uid = OneSDKWrap.getCurrentUserId("{}");
        // The reported user id is the uid stored in the "gs_sdk" preferences, and the login
        // message also carries it as desc.
        assertEquals(act.getSharedPreferences("gs_sdk", 0).getString("uid", null), uid);
        assertEquals(uid, m.getString("desc"));
        assertEquals(1, m.getInt("platformId"));
        assertNotEquals(uid, m.getString("sessionId"));
        sdk.getCallback().onLoginFailure(5, "x");
        // A failure callback with code 5 reaches the game as -26 and without sessionId.
        assertEquals(-26, code("key_sdk_login"));
        assertFalse(msg("key_sdk_login").has("sessionId"));
        OneSDKWrap.logout("{}");
        idle();
        assertEquals(0, code("key_sdk_logout"));
        assertNull(OneSDKWrap.getCurrentUserId("{}"));
    }

    @Test
    public void pay() throws Exception {
        OneSDKWrap.enterGame("{" + ROLE + "}");
        sdk.requests.clear();
        OneSDKWrap.pay("{" + PAY + "}");
        idle();
        // The pay request joins the server id and name from enterGame, the order number, the
        // platform goods id and the notify URL; with the pay result false the game gets -36.
        assertEquals("pay s1,S,o1,p1,http://127.0.0.1:18080/notify,", sdk.requests.get(0));
        assertEquals(-36, code("key_sdk_pay"));
        sdk.setPayResult(true);
        OneSDKWrap.pay("{" + PAY + "," + ROLE.replace("s1", "s2") + "}");
        idle();
        assertTrue(sdk.requests.get(1).startsWith("pay s2,S,o1"));
        assertEquals(0, code("key_sdk_pay"));
        // A payload without money fails with NumberFormatException and one without payType with
        // NullPointerException; neither reaches the SDK, so requests stays at two.
        assertThrows(NumberFormatException.class, () -> OneSDKWrap.pay("{" + PAY.replace("money", "m") + "}"));
        assertThrows(NullPointerException.class, () -> OneSDKWrap.pay("{" + PAY.replace("payType", "p") + "}"));
        assertEquals(2, sdk.requests.size());
    }

    @Test
    public void exit() throws Exception {
        login();
        // the back key asks too, and does not finish the game by itself
        act.onBackPressed();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing() && !act.isFinishing());
        d.dismiss();
        OneSDKWrap.exit("{}");
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the game running and the user logged in; the positive one
        // finishes the activity and logs out, and no key_sdk_exit message is sent.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing() || act.isFinishing());
        assertNotNull(OneSDKWrap.getCurrentUserId("{}"));
        OneSDKWrap.exit("{}");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
        assertNull(OneSDKWrap.getCurrentUserId("{}"));
        assertNull(msg("key_sdk_exit"));
    }

    @Test
    public void roles() throws Exception {
        OneSDKWrap.createRole("{" + ROLE + "}");
        OneSDKWrap.enterGame("{" + ROLE + "}");
        OneSDKWrap.upgradeRole("{" + ROLE + ",\"vipLevel\":2,\"power\":\"900\",\"guildName\":\"G\"}");
        // upgradeRole adds no request; only createRole and the notifyZone from enterGame are
        // logged.
        assertEquals(Arrays.asList("createRole r1,Ann,s1,S", "notifyZone 1,r1,Ann,s1,S"), sdk.requests);
        JSONObject r = new JSONObject(new Gson().toJson(BilibiliSdkManager.getInstance().getCurrentRole()));
        // After the upgrade the current role has type 3 and carries the level, VIP level, power,
        // guild and register time from the JSON.
        assertEquals("3 3 2 900 G 1600000000", r.get("type") + " " + r.get("roleLevel") + " " + r.get("vipLevel")
                + " " + r.get("power") + " " + r.get("guildName") + " " + r.get("registerTime"));
    }

    @Test
    public void userInfo() throws Exception {
        login();
        OneSDKWrap.getUserInfo("{}");
        idle();
        JSONObject m = msg("key_sdk_user_info");
        assertEquals(0, m.getInt("statusCode"));
        assertEquals(OneSDKWrap.getCurrentUserId("{}"), new JSONObject(m.getString("content")).getString("uid"));
        OneSDKWrap.logout("{}");
        OneSDKWrap.getUserInfo("{}");
        idle();
        // After logout the user info request fails with -1.
        assertEquals(-1, code("key_sdk_user_info"));
    }

    @Test
    public void share() throws Exception {
        OneSDKWrap.share("{\"content\":\"hi\"}");
        idle();
        assertEquals(0, code("key_sdk_share"));
        OneSDKWrap.share("{\"title\":\"t\"}");
        idle();
        // Title without content reports -1, though the SDK is still called with an empty text, as
        // the second request line shows.
        assertEquals(-1, code("key_sdk_share"));
        // an image that cannot be put into the media store fails the share
        UnityPlayer.messages.clear();
        OneSDKWrap.share("{\"content\":\"pic\",\"shareType\":1,\"img\":\"/none.png\"}");
        idle();
        assertEquals(-1, code("key_sdk_share"));
        File png = new File(act.getCacheDir(), "s.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UnityPlayer.messages.clear();
        // Robolectric's ImageDecoder cannot open files on sdk 35: the pre-Q branch (minSdk 21) is run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            OneSDKWrap.share("{\"content\":\"pic\",\"shareType\":2,\"img\":\"" + png + "\"}");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        idle();
        assertEquals(0, code("key_sdk_share"));
        assertEquals(Arrays.asList("twitterShare hi,null", "twitterShare ,null", "twitterShare pic," + Uri.fromFile(png)), sdk.requests);
    }

    @Test
    public void gameTerms() throws Exception {
        OneSDKWrap.showGameTerms("{}");
        idle();
        assertEquals(0, code("key_sdk_show_terms"));
        // Showing the terms also reports login 0; ignoring them reports 1, and a refusal passes
        // its own code, here 7, through.
        assertEquals(0, code("key_sdk_login"));
        sdk.getCallback().onGameTermsIgnore();
        assertEquals(1, code("key_sdk_show_terms"));
        sdk.getCallback().onGameTermsRefuse(7, "no");
        assertEquals(7, code("key_sdk_show_terms"));
    }

    @Test
    public void showUi() throws Exception {
        OneSDKWrap.enterGame("{" + ROLE + "}");
        sdk.requests.clear();
        // Types 1 to 5 map to the five requests below; only type 5 passes its url, and type 4 uses
        // the role and server ids from enterGame.
        for (int t = 1; t <= 5; t++) OneSDKWrap.showUi("{\"type\":\"" + t + "\",\"url\":\"n" + t + "\"}");
        assertEquals(Arrays.asList("customerService", "showUserAgreement 1", "showPrivacyPolicy 1", "questionnaire r1,s1",
                "showNotice n5"), sdk.requests);
    }

    @Test
    public void showWebBrowser() {
        OneSDKWrap.showWebBrowser("{\"url\":\"http://127.0.0.1/a\",\"isUserBrowser\":false}");
        Intent in = shadowOf(act).getNextStartedActivity();
        // isUserBrowser false opens the SDK's BrowserActivity with the URL as an extra; true sends
        // an ACTION_VIEW intent with it as data.
        assertEquals(BrowserActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a", in.getStringExtra(BrowserActivity.OPEN_URL));
        OneSDKWrap.showWebBrowser("{\"url\":\"http://127.0.0.1/b\",\"isUserBrowser\":true}");
        in = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals("http://127.0.0.1/b", in.getDataString());
    }

    @Test
    public void deviceAndManifest() throws Exception {
        String udid = OneSDKWrap.getUdid("{}");
        // The udid must be longer than eight characters and the same on each call.
        assertTrue(udid.length() > 8 && udid.equals(OneSDKWrap.getUdid("{}")));
        Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", new JSONObject(OneSDKWrap.getDevJson("{}")).getString("androidId"));
        JSONObject p = new JSONObject(OneSDKWrap.getDeviceProperties("{}"));
        assertEquals(Build.MODEL, p.getString("phoneModel"));
        assertEquals(act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName, p.getString("gameVersionName"));
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(cm.getActiveNetworkInfo().getTypeName(), OneSDKWrap.getNetworkInfo("{}"));
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the method returns "NONE" instead of a type name.
        assertEquals("NONE", OneSDKWrap.getNetworkInfo("{}"));
        assertEquals("1 1001 0 false true", OneSDKWrap.getPlatformId("") + " " + OneSDKWrap.getGameId("") + " "
                + OneSDKWrap.getRunningType("") + " " + OneSDKWrap.isAutomatorEnabled("") + " " + OneSDKWrap.isShowUserCenterButton(""));
    }

    @Test
    public void tracking() throws Exception {
        // Port 0 lets the server pick a free port, which is written into the manifest metadata
        // before init so the tracker sends there.
        TrackServer s = TrackServer.start(0);
        try {
            shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName())
                    .applicationInfo.metaData.putString("sdkSaServerUrl", "http://127.0.0.1:" + s.getPort());
            OneSDKWrap.init("{\"isHideSplash\":true}");
            OneSDKWrap.sensorsTrack("{\"eventId\":\"ev_bad\",\"properties\":\"{\\\"model\\\":1}\",\"isFlush\":false}");
            OneSDKWrap.sensorsTrack("{\"eventId\":\"ev_ok\",\"properties\":\"{\\\"lv\\\":3}\",\"isFlush\":true}");
            // Polls for up to 100 times 50 ms, five seconds, for the flushed event to arrive.
            for (int i = 0; i < 100 && !s.received.toString().contains("ev_ok"); i++) Thread.sleep(50);
            // The last batch received ends with ev_ok, whose properties keep lv 3; ev_bad, with a
            // model property, must never be sent.
            JSONArray a = new JSONArray(s.received.get(s.received.size() - 1));
            JSONObject e = a.getJSONObject(a.length() - 1);
            assertEquals(3, e.getJSONObject("properties").getInt("lv"));
            assertFalse(s.received.toString().contains("ev_bad"));
        } finally {
            s.stop();
        }
        OneSDKWrap.adjustTrack("{\"eventToken\":\"tk\"}");
        OneSDKWrap.adEvent("{\"eventId\":\"ad\",\"eventValue\":\"v\"}");
        OneSDKWrap.firebaseTrack("{\"eventKey\":\"fb\",\"eventValues\":{\"a\":1,\"b\":{\"c\":[true]}}}");
        // adEvent is logged as an adjust event too, and nested Firebase arrays become maps keyed
        // by index.
        assertEquals(Arrays.asList("adjustTrackEvent tk,null,null", "adjustTrackEvent ad,null,null",
                "firebaseTrackEvent fb,{a=1, b={c={0=true}}}"), sdk.requests);
    }

    @Test
    public void transitionKeysUserCenter() throws Exception {
        OneSDKWrap.showTransition("{}");
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        OneSDKWrap.hideTransition("{}");
        idle();
        assertFalse(d.isShowing());
        // interceptExit and a back key-up both report key_intercept_exit with status 0.
        OneSDKWrap.interceptExit();
        assertEquals(0, code("key_intercept_exit"));
        OneSDKWrap.sendKeyUpMessage(KeyEvent.KEYCODE_MENU);
        assertEquals(KeyEvent.KEYCODE_MENU, msg("key_on_key_up").getInt("keyCode"));
        UnityPlayer.messages.clear();
        act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, code("key_intercept_exit"));
        OneSDKWrap.showUserCenter("{}");
        assertEquals(Arrays.asList("userCenter"), sdk.requests);
    }

    @Test
    public void jsonToMap() {
        Map<String, Object> m = OneSDKWrap.jsonToMap(" [1,{\"a\":[true,null]},2.5] ");
        // Arrays become maps keyed by index, and values come back as strings, so "0" maps to "1".
        assertEquals("{0=1, 1={a={0=true, 1=null}}, 2=2.5}", m.toString());
        assertEquals("1", m.get("0"));
        // Valid JSON that is not an object or array gives an empty map, while malformed JSON gives
        // null.
        assertTrue(OneSDKWrap.jsonToMap("abc").isEmpty());
        assertNull(OneSDKWrap.jsonToMap("{bad"));
    }
}
