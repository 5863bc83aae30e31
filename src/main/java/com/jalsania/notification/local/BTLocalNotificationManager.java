package com.jalsania.notification.local;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local notifications: an in-memory schedule (one entry per notification id) that a repeating
 * check on the main looper posts when due. "Now" is System.currentTimeMillis(). The on/off
 * switches are kept per user in SharedPreferences.
 */
public class BTLocalNotificationManager {
    private static final String CHANNEL_ID = "bt_local_notification";
    private static final String PREFS = "bt_local_notification_";
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final BTLocalNotificationManager INSTANCE = new BTLocalNotificationManager();

    private static Handler handler;
    private static Runnable check;

    private final Map<Integer, NotificationModel> models = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> types = new HashMap<>();
    private Context context;
    private SharedPreferences switches;
    private String userId = "";
    private boolean useLegacy;
    private NotificationInterceptor interceptor;

    public static BTLocalNotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and opens the current user's switches.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        switches = this.context.getSharedPreferences(PREFS + userId, Context.MODE_PRIVATE);
    }

    /**
     * false: post through a notification channel (created on API 26+); true: without a channel.
     */
    public void setUseLegacy(boolean useLegacy) {
        this.useLegacy = useLegacy;
        if (!useLegacy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void registerInterceptor(NotificationInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Checks the schedule every checkIntervalMs on the main looper; a later call replaces the earlier check.
     */
    public static synchronized void startSchedule(Context context, final long checkIntervalMs) {
        if (handler != null) {
            handler.removeCallbacks(check);
        }
        final Context appContext = context.getApplicationContext();
        final Handler h = handler = new Handler(Looper.getMainLooper());
        check = new Runnable() {
            @Override
            public void run() {
                if (check == this) {
                    INSTANCE.checkDue(appContext);
                    h.postDelayed(this, checkIntervalMs);
                }
            }
        };
        h.postDelayed(check, checkIntervalMs);
    }

    /**
     * Once (or daily) at the next hour:minute, today or later.
     */
    public void notifyAtTime(Context context, int hour, int minute, NotificationConfig config, boolean isDaily) {
        schedule(config, firstTime(0, hour, minute), isDaily ? DAY : 0);
    }

    /**
     * Once (or every intervalMs) from intervalMs after now.
     */
    public void notifyInterval(Context context, long intervalMs, NotificationConfig config, boolean isRepeat) {
        schedule(config, System.currentTimeMillis() + intervalMs, isRepeat ? intervalMs : 0);
    }

    /**
     * Once (or weekly) at the next dayOfWeek (Calendar numbering, 1 = Sunday) hour:minute.
     */
    public void notifyWeekly(Context context, int dayOfWeek, int hour, int minute, NotificationConfig config,
                             boolean isWeekly) {
        schedule(config, firstTime(dayOfWeek, hour, minute), isWeekly ? 7 * DAY : 0);
    }

    public synchronized void removeNotification(Context context, int id) {
        models.remove(id);
        manager(context).cancel(id);
    }

    public synchronized void clearNotifications(Context context) {
        models.clear();
        manager(context).cancelAll();
    }

    /**
     * Clears what shows; the schedule stays.
     */
    public void clearNotificationBar(Context context) {
        manager(context).cancelAll();
    }

    public synchronized void setNotificationOpen(int id, boolean open) {
        // A number recorded as a type by initNotificationInfo switches all its ids; any other number is one id.
        List<Integer> ids = types.containsKey(id) ? types.get(id) : Collections.singletonList(id);
        SharedPreferences.Editor editor = switches.edit();
        for (Integer i : ids) {
            editor.putBoolean(String.valueOf(i), open);
        }
        editor.apply();
    }

    /**
     * Groups the ids "id,id" under type, so that setNotificationOpen(type, open) switches them all.
     */
    public synchronized void initNotificationInfo(int type, String ids) {
        List<Integer> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            list.add(Integer.valueOf(id.trim()));
        }
        types.put(type, list);
    }

    /**
     * Switches from now on are read and written for this user.
     */
    public synchronized void setUserId(Context context, String userId) {
        this.userId = userId;
        switches = context.getSharedPreferences(PREFS + userId, Context.MODE_PRIVATE);
    }

    private synchronized void schedule(NotificationConfig config, long nextTime, long period) {
        models.put(config.getNotificationId(), new NotificationModel(config, nextTime, period));
    }

    /**
     * Posts each due notification unless switched off or intercepted, then repeats or drops it.
     */
    private synchronized void checkDue(Context context) {
        long now = System.currentTimeMillis();
        Iterator<NotificationModel> it = models.values().iterator();
        while (it.hasNext()) {
            NotificationModel model = it.next();
            if (model.getNextTime() > now) {
                continue;
            }
            NotificationConfig config = model.getConfig();
            if (switches.getBoolean(String.valueOf(config.getNotificationId()), true)
                    && (interceptor == null || !interceptor.onIntercept(model))) {
                post(context, config);
            }
            long period = model.getPeriod();
            if (period > 0) {
                model.setNextTime(model.getNextTime() + ((now - model.getNextTime()) / period + 1) * period);
            } else {
                it.remove();
            }
        }
    }

    private void post(Context context, NotificationConfig config) {
        Notification.Builder builder = !useLegacy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(config.getSmallIconResId())
                .setContentTitle(config.getContentTitle())
                .setContentText(config.getContentText())
                .setLargeIcon(config.getLargeIcon())
                .setAutoCancel(config.isAutoCancel())
                .setNumber(config.getNumber());
        manager(context).notify(config.getNotificationId(), builder.build());
    }

    /**
     * The next hour:minute from now, today or later; on dayOfWeek when it is above 0.
     */
    private static long firstTime(int dayOfWeek, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (dayOfWeek > 0) {
            c.add(Calendar.DAY_OF_MONTH, (dayOfWeek - c.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        }
        if (c.getTimeInMillis() < now) {
            c.add(Calendar.DAY_OF_MONTH, dayOfWeek > 0 ? 7 : 1);
        }
        return c.getTimeInMillis();
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
