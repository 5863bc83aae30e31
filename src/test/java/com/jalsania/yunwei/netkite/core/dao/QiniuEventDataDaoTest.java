/*
 * Tests QiniuEventDataDao in Robolectric. It clears the stored records, adds records with chosen
 * times, and checks the order that queryForAllbyUpdateTime returns them in. It then checks which
 * records deleteOverTimeData keeps, that events built back to back are all stored, and how
 * getQiNiuData turns patch and socket data into JSON. The helpers rec and all are public static so
 * OkhttpUtilForNetKiteTest can reuse them.
 */
package com.jalsania.yunwei.netkite.core.dao;

import com.jalsania.yunwei.netkite.qiniu.httpmonitors.been.QiniuEventData;
import com.jalsania.yunwei.netkite.qiniu.httpmonitors.been.QiniuPatchData;
import com.jalsania.yunwei.netkite.qiniu.httpmonitors.been.QiniuSocketData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QiniuEventDataDaoTest {
    /**
     * The extra field k marks which object reached the JSON: "s" for this socket data, "p" for the
     * patch data below.
     */
    static class S extends QiniuSocketData {
        String k = "s";
    }

    static class P extends QiniuPatchData {
        String k = "p";
    }

    /** A record at the time, its tag the given text. */
    public static QiniuEventData rec(long time, String tag) {
        QiniuEventData d = new QiniuEventData.Builder().tag(tag).sdk_imei("i").socketData(new QiniuSocketData()).build();
        // The time is set after build, so the tests control the time that records are ordered and
        // expired by.
        d.setTime(time);
        return d;
    }

    /**
     * Joins the tags in query order, so a single string assertion checks both which records remain
     * and their order; an untagged record would add "null".
     */
    public static String all(QiniuEventDataDao dao) {
        StringBuilder sb = new StringBuilder();
        for (QiniuEventData d : dao.queryForAllbyUpdateTime()) {
            sb.append(d.getTag());
        }
        return sb.toString();
    }

    @Test
    public void addQueryExpire() {
        QiniuEventDataDao dao = QiniuEventDataDao.getInstance(RuntimeEnvironment.getApplication());
        // Empties the singleton's table so the tag strings and counts reflect only this test's
        // records.
        dao.deleteList(dao.queryForAllbyUpdateTime());
        long day = 86400000, now = System.currentTimeMillis();
        dao.add(rec(now - day, "a"));
        dao.add(rec(now - 4 * day, "b"));
        dao.add(rec(now - day, "c"));
        // d is one minute younger and e one minute older than three days, bracketing the expiry
        // cutoff.
        dao.add(rec(now - 3 * day + 60000, "d"));
        dao.add(rec(now - 3 * day - 60000, "e"));
        // Oldest first: b (4 days), e, d, a (1 day). c has the same time as a and is missing, so a
        // second record with an equal time is not kept.
        assertEquals("beda", all(dao));
        dao.deleteOverTimeData();
        // b and e are older than three days and are removed; d, a minute inside the cutoff, stays.
        assertEquals("da", all(dao));
        // events built back to back are all kept
        QiniuEventData[] n = new QiniuEventData[20];
        for (int i = 0; i < n.length; i++) {
            n[i] = new QiniuEventData.Builder().build();
        }
        for (QiniuEventData d : n) {
            dao.add(d);
        }
        // 22 is the two survivors plus the 20 new events.
        assertEquals(22, dao.queryForAllbyUpdateTime().size());
        // With both parts set, the socket data is serialized (k is "s"), followed by the platform
        // field.
        assertEquals("{\"k\":\"s\",\"platform\":\"Android\"}", new QiniuEventData.Builder().patchData(new P()).socketData(new S()).build().getQiNiuData());
        assertEquals("{\"k\":\"p\",\"platform\":\"Android\"}", new QiniuEventData.Builder().patchData(new P()).build().getQiNiuData());
    }
}
