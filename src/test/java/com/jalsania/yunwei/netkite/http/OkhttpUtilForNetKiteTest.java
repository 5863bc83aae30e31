/*
 * Drives OkhttpUtilForNetKite against a local HttpServer whose reply depends on the request path.
 * It then checks which events remain in QiniuEventDataDao and what headers and gzip bodies were
 * sent. Submits are grouped into batches, with TrackTest.idle called after each batch. The server
 * is stopped before the last submit so that one cannot be delivered.
 */
package com.jalsania.yunwei.netkite.http;

import android.app.Application;

import com.garvobex.onesdk.track.TrackTest;
import com.google.gson.Gson;
import com.jalsania.yunwei.netkite.core.dao.QiniuEventDataDao;
import com.jalsania.yunwei.netkite.core.dao.QiniuEventDataDaoTest;
import com.jalsania.yunwei.netkite.qiniu.httpmonitors.been.QiniuEventData;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import static com.jalsania.yunwei.netkite.core.dao.QiniuEventDataDaoTest.rec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OkhttpUtilForNetKiteTest {

    @Test
    public void sentRemovedUnsentKept() throws Exception {
        // The handler adds entries from the server's thread while the test thread reads them,
        // hence a synchronized Vector.
        List<String> got = new Vector<>();
        // Port 0 takes any free port; the real one is read back when building u.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            Headers h = ex.getRequestHeaders();
            // Each entry is the four header values run together, a newline, then the gunzipped
            // body, which is how h is formed below.
            got.add(h.getFirst("Content-Encoding") + h.getFirst("Content-Type") + h.getFirst("User-Agent") + h.getFirst("OsPlatform")
                    + "\n" + HttpDataUtil.convertStreamToString(new GZIPInputStream(ex.getRequestBody())));
            String path = ex.getRequestURI().getPath().substring(1);
            // The reply echoes the path without its slash: "/" gives an empty body, "/null" gives
            // "null", "/no" gives "no", and "/500" gives status 500 with no body.
            byte[] b = path.equals("500") ? new byte[0] : path.getBytes();
            // A length of -1 tells HttpServer that no response body follows.
            ex.sendResponseHeaders(path.equals("500") ? 500 : 200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        String u = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        Application app = RuntimeEnvironment.getApplication();
        QiniuEventDataDao dao = QiniuEventDataDao.getInstance(app);
        dao.deleteList(dao.queryForAllbyUpdateTime());
        OkhttpUtilForNetKite n = OkhttpUtilForNetKite.getInstance(app);
        // All times are distinct, so none is dropped the way an equal time was in
        // QiniuEventDataDaoTest.
        QiniuEventData a = rec(1, "a"), b = rec(2, "b"), e = rec(5, "e"), f = rec(6, "f");
        dao.add(a);
        dao.add(b);
        n.submitData(u, a);
        n.submitData(u + "null", b);
        n.submitData(u + "no", rec(3, "c"));
        n.submitData(u + "500", rec(7, "g"));
        // Sent to "/no" first, where e and f stay stored; the same list is sent to "/" in the next
        // batch.
        n.submitDataList(u + "no", Arrays.asList(e, f));
        TrackTest.idle();
        n.submitDataList(u, Arrays.asList(e, f));
        TrackTest.idle();
        // With the server stopped, the submit of d cannot connect.
        s.stop(0);
        n.submitData(u, rec(4, "d"));
        TrackTest.idle();
        // a, b, e and f got an empty or "null" reply and were removed. c ("no"), g (status 500)
        // and d (no server) stay, even though they were never passed to dao.add. They come back
        // ordered by time (3, 4, 7), not by submit order.
        assertEquals("cdg", QiniuEventDataDaoTest.all(dao));
        String h = "gzipapplication/jsonNetKite-Okhttpandroid\n";
        Gson g = new Gson();
        // Requests in one batch may arrive in any order, so this uses contains rather than an
        // index.
        assertTrue(got.contains(h + g.toJson(a)));
        // The last request received is the list sent to "/", because d never reached the server;
        // its body is each event's JSON followed by a newline.
        assertEquals(h + g.toJson(e) + "\n" + g.toJson(f) + "\n", got.get(got.size() - 1));
    }
}
