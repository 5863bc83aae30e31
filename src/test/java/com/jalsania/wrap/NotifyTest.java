/*
 * Tests the local notifications that NotificationLocalWrap schedules, by advancing the main looper
 * clock and reading what the shadow NotificationManager holds. setUp launches the game, calls
 * init(false) and clears every scheduled notification, so each test starts with nothing pending.
 * cfg builds the shared part of a config JSON, left open so callers append the schedule fields and
 * close it; every() schedules a repeating one. shown() cancels what is posted, runs ten seconds of
 * looper time and returns as digits the ids 1 to 4 that were posted again, for example "24".
 */
package com.jalsania.wrap;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalsania.unity.GameStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import static com.jalsania.wrap.NotificationLocalWrap.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The manager reads System.currentTimeMillis(); instrumenting its package ties that to the looper clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalsania.notification.local")
public class NotifyTest {
    private Activity a;
    private NotificationManager nm;
    private ShadowNotificationManager sn;

    @Before
    public void setUp() throws Exception {
        a = GameStart.launchGame();
        nm = (NotificationManager) a.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        sn = shadowOf(nm);
        // init(false) lets notifications post even while the app is in the foreground, as the
        // interceptor test's last step shows.
        init(false);
        clearNotifications("");
    }

    private static String cfg(int id, boolean cancel) {
        // The string ends with a comma and is not valid JSON until the caller adds the remaining
        // fields and the closing brace.
        return "{\"notificationId\":" + id + ",\"contentTitle\":\"T\",\"contentText\":\"X\",\"autoCancel\":" + cancel
                + ",\"number\":3,";
    }

    private static void every(int id, int ms) {
        notifyInterval(cfg(id, true) + "\"interval\":" + ms + ",\"isRepeat\":true}");
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private String shown() {
        // Cancelling first means only notifications posted during the next ten seconds are
        // counted, which catches any repeating one whose interval is at most ten seconds.
        nm.cancelAll();
        idle(10000);
        String s = "";
        for (int i = 1; i < 5; i++) {
            s += sn.getNotification(i) != null ? i : "";
        }
        return s;
    }

    private void due(int id, int day, int hour) {
        // Waits until one second before the target calendar time, checks nothing is posted, then
        // runs 11 more seconds and expects it; calls must come in time order because the clock
        // only moves forward.
        idle(new GregorianCalendar(2024, 0, day, hour, 0).getTimeInMillis() - SystemClock.uptimeMillis() - 1000);
        assertNull(sn.getNotification(id));
        idle(11000);
        assertNotNull(sn.getNotification(id));
        // Cancelling lets a later due() for the same id see a fresh post instead of the old one.
        nm.cancel(id);
    }

    @Test
    public void interval() {
        every(1, 25000);
        notifyInterval(cfg(2, false) + "\"intervalStr\":\"25000\",\"isRepeat\":false}");
        // At 20 s neither is due; by 35 s both the 25 s repeat and the 25 s one-shot have posted.
        idle(20000);
        assertEquals(0, sn.size());
        idle(15000);
        Notification n = sn.getNotification(1);
        assertEquals("T", shadowOf(n).getContentTitle());
        assertEquals("X", shadowOf(n).getContentText());
        assertEquals(3, n.number);
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(0, sn.getNotification(2).flags & Notification.FLAG_AUTO_CANCEL);
        nm.cancelAll();
        // The clock reaches 45 s and then 60 s; the repeat fires again at 50 s while the one-shot
        // does not return.
        idle(10000);
        assertEquals(0, sn.size());
        idle(15000);
        assertNotNull(sn.getNotification(1));
        assertNull(sn.getNotification(2));
    }

    @Test // from Wednesday 2024-01-03 12:00:30
    public void atTimeAndWeekly() {
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2024, 0, 3, 12, 0, 30).getTimeInMillis());
        // The daily 13:00 one is due on the 3rd and again on the 4th; the one-shot at 11:00 has
        // already passed today, so it is due on the 4th.
        notifyAtTime(cfg(1, true) + "\"hour\":13,\"minute\":0,\"isDaily\":true}");
        notifyAtTime(cfg(2, true) + "\"hour\":11,\"minute\":0,\"isDaily\":false}");
        // With Calendar day numbers, 2 is Monday the 8th, 6 is Friday the 5th, and 4 is Wednesday,
        // whose 11:00 has passed, so the next one is the 10th.
        notifyWeekly(cfg(3, true) + "\"dayOfWeek\":2,\"hour\":11,\"minute\":0,\"isWeekly\":true}");
        notifyWeekly(cfg(4, true) + "\"dayOfWeek\":6,\"hour\":12,\"minute\":0,\"isWeekly\":false}");
        notifyWeekly(cfg(5, true) + "\"dayOfWeek\":4,\"hour\":11,\"minute\":0,\"isWeekly\":false}");
        due(1, 3, 13);
        due(2, 4, 11);
        due(1, 4, 13);
        due(4, 5, 12);
        due(3, 8, 11);
        due(5, 10, 11);
        due(3, 15, 11);
        // Each due() cancelled its post, so null here shows the one-shots 2 and 4 did not fire a
        // second time.
        assertNull(sn.getNotification(2));
        assertNull(sn.getNotification(4));
    }

    @Test
    public void switches() {
        setUserId("{\"userId\":\"a\"}");
        initNotificationInfo("{\"notificationType\":100,\"notifyIds\":\"2,3\"}");
        // Switches are kept per user: for "a", id 1 and type 100, which covers ids 2 and 3, are
        // closed, so only 4 shows; user "b" sees all four.
        setNotificationOpen("{\"notificationId\":1,\"isOpen\":false}");
        setNotificationOpen("{\"notificationId\":100,\"isOpen\":false}");
        for (int i = 1; i < 5; i++) {
            every(i, 1000);
        }
        assertEquals("4", shown());
        setUserId("{\"userId\":\"b\"}");
        assertEquals("1234", shown());
        setUserId("{\"userId\":\"a\"}");
        setNotificationOpen("{\"notificationId\":100,\"isOpen\":true}");
        // Reopening type 100 for "a" brings back 2 and 3, while 1 stays closed.
        assertEquals("234", shown());
    }

    @Test // MainActivity's init(true)
    public void interceptor() {
        RunningAppProcessInfo p = new RunningAppProcessInfo(a.getPackageName(), Process.myPid(), null);
        p.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        // With the process in the foreground and init(true) nothing posts; a restricted-input
        // keyguard or a cached process lets it post again.
        init(true);
        every(1, 1000);
        assertEquals("", shown());
        ShadowKeyguardManager k = shadowOf((KeyguardManager) a.getSystemService(Context.KEYGUARD_SERVICE));
        k.setinRestrictedInputMode(true);
        assertEquals("1", shown());
        k.setinRestrictedInputMode(false);
        p.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertEquals("1", shown());
        p.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertEquals("", shown());
        init(false);
        assertEquals("1", shown());
    }

    @Test
    public void removeAndClear() {
        every(1, 1000);
        every(2, 1000);
        assertEquals("12", shown());
        // Removing cancels the posted id 1 and its repeat, while id 2 keeps firing.
        removeNotification("{\"notificationId\":1}");
        assertNull(sn.getNotification(1));
        assertEquals("2", shown());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        // A pause and resume leaves nothing posted, yet the repeating id 2 still fires afterwards.
        assertEquals(0, sn.size());
        assertEquals("2", shown());
        clearNotifications("");
        assertEquals(0, sn.size());
        assertEquals("", shown());
    }

    @Test
    public void permission() {
        sn.setNotificationsEnabled(false);
        assertFalse(isNotificationEnabled(""));
        sn.setNotificationsEnabled(true);
        assertTrue(isNotificationEnabled(""));
        goToNotificationSetting("");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.getAction());
        assertEquals(a.getPackageName(), i.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void missingKey() {
        // A missing isRepeat gives NullPointerException, a string dayOfWeek ClassCastException and
        // a non-numeric intervalStr NumberFormatException; none of them leaves anything scheduled.
        assertThrows(NullPointerException.class, () -> notifyInterval(cfg(1, true) + "\"interval\":1000}"));
        assertThrows(NullPointerException.class, () -> notifyAtTime("{\"hour\":1,\"minute\":0,\"isDaily\":true}"));
        assertThrows(ClassCastException.class, () -> notifyWeekly(cfg(1, true) + "\"dayOfWeek\":\"2\"}"));
        assertThrows(NumberFormatException.class,
                () -> notifyInterval(cfg(1, true) + "\"intervalStr\":\"1s\",\"isRepeat\":true}"));
        assertThrows(NullPointerException.class, () -> setNotificationOpen("{\"isOpen\":true}"));
        assertEquals("", shown());
    }
}
