/*
 * Tests SDK tracking against local HTTP servers: the server-time correction, the push URL, which
 * sensorsTrack calls are sent, and the bt_upload_data switch in BtDataSdkManager. The static meta,
 * init and idle helpers are also used by other tests. They start the SDK against a chosen port and
 * wait until OkHttp has no call running.
 */
package com.garvobex.onesdk.track;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garvobex.onesdk.common.constants.RequestUrl;
import com.garvobex.onesdk.common.utils.OkHttpUtil;
import com.garvobex.sensor.analytics.SensorsDataAPI;
import com.garvobex.stub.TrackServer;
import com.jalsania.wrap.OneSDKWrap;
import com.jalsania.yunwei.netkite.http.HttpDataUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    private Bundle meta;
    private Activity act;
    private TrackServer ts;

    @Before
    public void setUp() {
        meta = meta();
        act = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Returns the live meta-data bundle from Robolectric's package info, so later edits are seen
     * by code that reads the manifest meta-data.
     */
    public static Bundle meta() {
        Application a = RuntimeEnvironment.getApplication();
        return shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData;
    }

    /** SDK init (as MainActivity does it) against a tracking server on the port. */
    public static void init(Activity act, int port) throws Exception {
        meta().putString("sdkSaServerUrl", "http://127.0.0.1:" + port);
        OneSDKWrap.init(act);
        idle();
    }

    /**
     * Polls the OkHttp dispatcher at most 50 times, 100 ms apart (5 s in all). It returns silently
     * if calls are still running after that.
     */
    public static void idle() throws InterruptedException {
        Dispatcher d = OkHttpUtil.getInstance(null).getOkHttpClient().dispatcher();
        for (int i = 0; i < 50 && d.runningCallsCount() > 0; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Clearing received after init leaves only the test's own events in the server's list.
     */
    private void stand() throws Exception {
        ts = TrackServer.start(0);
        init(act, ts.getPort());
        ts.received.clear();
    }

    @Test
    public void timeCorrectionAndUrl() throws Exception {
        List<String> got = new Vector<>();
        // The served clock is formatted in GMT+8 and set one hour ahead. The SDK's time difference
        // must therefore be at most 3,600,000 ms, and the lower bound of 3,000,000 leaves slack.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String[] clock = {f.format(new Date(System.currentTimeMillis() + 3600000))};
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request's path and body are recorded, and every request gets the clock string as
        // its answer.
        s.createContext("/", ex -> {
            byte[] b = clock[0].getBytes();
            got.add(ex.getRequestURI() + " " + HttpDataUtil.convertStreamToString(ex.getRequestBody()));
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        init(act, s.getAddress().getPort());
        long d = SaTrackManager.getInstance().getTimeDifference();
        assertTrue(d > 3000000 && d <= 3600000);
        // "bad" can't be read as a time, so the second init keeps the earlier difference.
        clock[0] = "bad";
        init(act, s.getAddress().getPort());
        assertEquals(d, SaTrackManager.getInstance().getTimeDifference());
        SaTrackManager.sensorsTrack("t1", (String) null, true);
        idle();
        s.stop(0);
        // Request 1 is the second init's server-time call; request 2 is the push triggered by the
        // sensorsTrack call with true.
        String push = got.get(2);
        assertTrue(got.get(1).startsWith("/getServerTime/java") && push.startsWith("/pushData/mobile/1001 ["));
        JSONArray a = new JSONArray(push.substring(push.indexOf('[')));
        // The pushed event's logTime carries the correction, so it is more than 3,000,000 ms ahead
        // of local time.
        assertTrue(a.getJSONObject(a.length() - 1).getLong("logTime") > System.currentTimeMillis() + 3000000);
        // With debugconfig 1, the push URL read from mServerUrl by reflection switches to
        // RequestUrl.TRACK_LOCAL.
        meta.putInt("debugconfig", 1);
        init(act, s.getAddress().getPort());
        Field u = SensorsDataAPI.class.getDeclaredField("mServerUrl");
        u.setAccessible(true);
        assertEquals(RequestUrl.TRACK_LOCAL + "/pushData/mobile/1001", u.get(SensorsDataAPI.sharedInstance()).toString());
        // no tracking URL in the manifest: set-up goes on without a time correction
        meta.remove("sdkSaServerUrl");
        meta.remove("debugconfig");
        SaTrackManager.getInstance().init(act);
        assertEquals("http://track.example/pushData/mobile/1001", u.get(SensorsDataAPI.sharedInstance()).toString());
    }

    @Test
    public void sensorsTrackKinds() throws Exception {
        stand();
        // Calls with false are only queued. The calls with true and an empty name, keys ok/model,
        // an IP key or text that isn't JSON are expected to send nothing. An empty or null string
        // still gives empty properties.
        SaTrackManager.sensorsTrack("e1", Collections.singletonMap("a", "1"), false);
        SaTrackManager.sensorsTrack("e2", new JSONObject("{\"b\":2}"), false);
        SaTrackManager.sensorsTrack("e3", "{\"c\":3}", false);
        SaTrackManager.sensorsTrack("e4", "", false);
        SaTrackManager.sensorsTrack("e5", (String) null, false);
        SaTrackManager.sensorsTrack("", "{}", true);
        SaTrackManager.sensorsTrack("x1", "{\"ok\":1,\"model\":2}", true);
        SaTrackManager.sensorsTrack("x2", Collections.singletonMap("IP", "1"), true);
        SaTrackManager.sensorsTrack("x3", "no json", true);
        idle();
        assertTrue(ts.received.isEmpty());
        // This call with true flushes the queue, so the first body holds e1 to e6.
        SaTrackManager.sensorsTrack("e6", (Map) null, true);
        idle();
        ts.stop();
        JSONArray a = new JSONArray(ts.received.get(0));
        StringBuilder sb = new StringBuilder();
        // Only the last six entries of that body are compared.
        for (int i = a.length() - 6; i < a.length(); i++) {
            sb.append(a.getJSONObject(i).getString("eventId")).append(a.getJSONObject(i).get("properties"));
        }
        assertEquals("e1{\"a\":\"1\"}e2{\"b\":2}e3{\"c\":3}e4{}e5{}e6{}", sb.toString());
    }

    @Test
    public void btDataEvents() throws Exception {
        stand();
        BtDataSdkManager m = BtDataSdkManager.getInstance();
        // The empty third value is expected to be dropped, leaving colA and colC. After
        // bt_upload_data is set to false, b4 and b5 are not sent.
        m.submitBaseEventData("b1", "x", "", "z");
        m.submitBaseEventData("b2");
        m.submitThirdLoginEvent("b3", "tw", "0");
        meta.putBoolean("bt_upload_data", false);
        m.submitBaseEventData("b4", "x");
        m.submitThirdLoginEvent("b5", "tw", "0");
        idle();
        ts.stop();
        Map<String, Object> p = new HashMap<>();
        // Each body's last event is kept, keyed by its eventId.
        for (String b : ts.received) {
            JSONArray a = new JSONArray(b);
            JSONObject e = a.getJSONObject(a.length() - 1);
            p.put(e.getString("eventId"), e.get("properties"));
        }
        assertEquals("{b2={}, b3={\"login_platform\":\"tw\",\"login_result\":\"0\"}, b1={\"colC\":\"z\",\"colA\":\"x\"}}", p.toString());
    }
}
