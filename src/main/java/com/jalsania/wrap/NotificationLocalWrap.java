/*
 * Passes string calls on to BTLocalNotificationManager, using the context and activity held by
 * NativeManager. Most calls carry a JSON string that NativeManager.convertToJsonMap turns into a
 * map. Keys are read with fixed casts, so a missing key or a wrong value type throws instead of
 * being skipped. init must run first: it binds the manager to the context, turns off the legacy
 * path and installs an interceptor. The three scheduling calls share getNotifyModel for the common
 * icon, id, title, text, auto-cancel and number fields.
 */
package com.jalsania.wrap;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import com.jalsania.bridge.NativeManager;
import com.jalsania.notification.local.BTLocalNotificationManager;
import com.jalsania.notification.local.NotificationConfig;
import com.jalsania.notification.local.NotificationInterceptor;
import com.jalsania.notification.local.NotificationModel;
import com.jalsania.notification.local.NotificationUtil;

import java.util.List;
import java.util.Map;

public class NotificationLocalWrap {
    /**
     * 10 * 1000 = 10000, used by startSchedule when the caller passes null.
     */
    private static final long CHECK_INTERVAL = 10 * 1000L;

    public static void init(final boolean isForegroundInvalid) {
        final Context nativeContext = NativeManager.getContext();
        BTLocalNotificationManager.getInstance().init(nativeContext);
        BTLocalNotificationManager.getInstance().setUseLegacy(false);
        //应用处于前台且未锁屏时拦截通知
        BTLocalNotificationManager.getInstance().registerInterceptor(new NotificationInterceptor() {
            @Override
            public boolean onIntercept(NotificationModel notificationModel) {
                // With isForegroundInvalid false this always returns false, so nothing is
                // intercepted. With true, a notification is intercepted only while a foreground
                // process matches the package name and the keyguard is not restricting input.
                boolean isForeground = isForegroundInvalid && isAppOnForeground() && !isLockScreen(nativeContext);
                return isForeground;
            }
        });

    }

    private static boolean isLockScreen(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Returns true while the keyguard restricts input, i.e. while the screen is locked.
        return km.inKeyguardRestrictedInputMode();
    }

    public static void startSchedule(Long checkInterval) {
        Context nativeContext = NativeManager.getContext();
        // For example, startSchedule(null) schedules with 10000 and startSchedule(3000L) with
        // 3000.
        BTLocalNotificationManager.startSchedule(nativeContext, checkInterval != null ? checkInterval : CHECK_INTERVAL);
    }

    public static void initNotificationInfo(String info) {
        Map<String, Object> infoMap = NativeManager.convertToJsonMap(info);
        // Unboxing means a missing notificationType throws NullPointerException and a non-Integer
        // value throws ClassCastException.
        int notificationType = ((Integer) infoMap.get("notificationType")).intValue();
        String notifyIds = (String) infoMap.get("notifyIds");
        BTLocalNotificationManager.getInstance().initNotificationInfo(notificationType, notifyIds);
    }

    /**
     * 在指定的时间点发送通知
     *
     * @param infoModel
     */
    public static void notifyAtTime(String infoModel) {
        Context nativeContext = NativeManager.getContext();

        Map<String, Object> infoMap = NativeManager.convertToJsonMap(infoModel);
        int hour = ((Integer) infoMap.get("hour")).intValue();
        int minute = ((Integer) infoMap.get("minute")).intValue();
        boolean isDaily = ((Boolean) infoMap.get("isDaily")).booleanValue();
        // The same map must also supply notificationId, contentTitle, contentText, autoCancel and
        // number; see getNotifyModel.
        NotificationConfig notifyModel = getNotifyModel(infoMap);
        BTLocalNotificationManager.getInstance()
                .notifyAtTime(nativeContext, hour, minute, notifyModel, isDaily);
    }

    /**
     * 在指定的间隔后发送
     */
    public static void notifyInterval(String time) {
        Context nativeContext = NativeManager.getContext();

        Map<String, Object> infoMap = NativeManager.convertToJsonMap(time);
        long interval = 0;
        Object intervalStr = infoMap.get("intervalStr");
        // A string intervalStr takes precedence and is parsed as a long, so "5000000000" works
        // beyond int range, while a non-numeric string throws NumberFormatException. Otherwise the
        // Integer interval is widened: {"interval": 60} gives 60.
        if (intervalStr instanceof String) {
            interval = Long.parseLong((String) intervalStr);
        } else {
            interval = (Integer) infoMap.get("interval");
        }
        boolean isRepeat = ((Boolean) infoMap.get("isRepeat")).booleanValue();
        NotificationConfig notifyModel = getNotifyModel(infoMap);
        BTLocalNotificationManager.getInstance()
                .notifyInterval(nativeContext, interval, notifyModel, isRepeat);
    }

    /**
     * 在每周的某天发送提醒(是否以周为单位发送提醒消息)
     *
     * @param weeklyTime
     */
    public static void notifyWeekly(String weeklyTime) {
        Context nativeContext = NativeManager.getContext();

        Map<String, Object> infoMap = NativeManager.convertToJsonMap(weeklyTime);
        int dayOfWeek = ((Integer) infoMap.get("dayOfWeek")).intValue();
        int hour = ((Integer) infoMap.get("hour")).intValue();
        int minute = ((Integer) infoMap.get("minute")).intValue();
        // isWeekly and dayOfWeek are passed through unchanged; how the day is numbered is left to
        // the manager.
        boolean isWeekly = ((Boolean) infoMap.get("isWeekly")).booleanValue();
        NotificationConfig notifyModel = getNotifyModel(infoMap);
        BTLocalNotificationManager.getInstance()
                .notifyWeekly(nativeContext, dayOfWeek, hour, minute, notifyModel, isWeekly);
    }

    /**
     * 清除所有的通知消息
     *
     * @param groupId unused
     */
    public static void clearNotifications(String groupId) {
        Context nativeContext = NativeManager.getContext();
        // Clears through the manager no matter what argument is given.
        BTLocalNotificationManager.getInstance().clearNotifications(nativeContext);
    }

    /**
     * 移除掉指定id的通知
     *
     * @param notifyId
     */
    public static void removeNotification(String notifyId) {
        Context nativeContext = NativeManager.getContext();
        Map<String, Object> infoMap = NativeManager.convertToJsonMap(notifyId);
        // The id is read from the notificationId key of the JSON map, not from the raw string.
        int notificationId = ((Integer) infoMap.get("notificationId")).intValue();
        BTLocalNotificationManager.getInstance().removeNotification(nativeContext, notificationId);
    }

    /**
     * 设置某种通知是否打开
     *
     * @param notifyInfo
     */
    public static void setNotificationOpen(String notifyInfo) {
        Map<String, Object> infoMap = NativeManager.convertToJsonMap(notifyInfo);
        int notificationId = ((Integer) infoMap.get("notificationId")).intValue();
        boolean isOpen = ((Boolean) infoMap.get("isOpen")).booleanValue();
        // No context is needed; only the open flag for this id changes in the manager.
        BTLocalNotificationManager.getInstance().setNotificationOpen(notificationId, isOpen);
    }

    public static void setUserId(String userId) {
        Context nativeContext = NativeManager.getContext();
        Map<String, Object> infoMap = NativeManager.convertToJsonMap(userId);
        // The argument is a JSON map, and the id itself sits under the key userId.
        String realUserId = (String) infoMap.get("userId");
        BTLocalNotificationManager.getInstance().setUserId(nativeContext, realUserId);
    }

    private static int getSmallIconResId() {
        // Lookups fall back in order ub_notification_icon, game_icon, then drawable icon, treating
        // 0 as not found. If all three miss, 0 is returned and passed into NotificationConfig.
        int smallIconResId = NativeManager.getResId("mipmap", "ub_notification_icon");
        if (smallIconResId == 0) {
            smallIconResId = NativeManager.getResId("mipmap", "game_icon");
        }
        if (smallIconResId == 0) {
            smallIconResId = NativeManager.getResId("drawable", "icon");
        }
        return smallIconResId;
    }

    private static NotificationConfig getNotifyModel(Map infoMap) {
        int smallIconResId = getSmallIconResId();
        int notificationId = ((Integer) infoMap.get("notificationId")).intValue();
        String contentTitle = (String) infoMap.get("contentTitle");
        String contentText = (String) infoMap.get("contentText");
        // autoCancel, notificationId and number are required, because their unboxing casts throw
        // when a key is missing.
        boolean autoCancel = ((Boolean) infoMap.get("autoCancel")).booleanValue();
        int number = ((Integer) infoMap.get("number")).intValue();
        NotificationConfig notificationModel =
                new NotificationConfig(smallIconResId, //图标
                        notificationId,         //通知的id
                        contentTitle,           //通知的标题
                        contentText,            //通知的内容
                        null,//贴图
                        autoCancel,            //是否自动取消
                        number);
        return notificationModel;
    }

    private static boolean isAppOnForeground() {
        Context nativeContext = NativeManager.getContext();
        ActivityManager activityManager = (ActivityManager) nativeContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = nativeContext.getApplicationContext().getPackageName();

        // A null process list is treated as background.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否允许通知权限
     *
     * @param in
     * @return 是否允许通知权限
     */
    public static boolean isNotificationEnabled(String in) {
        final Context nativeContext = NativeManager.getContext();
        // The argument is ignored; the answer comes from NotificationUtil for the native context.
        return NotificationUtil.isNotificationEnabled(nativeContext);
    }

    /**
     * 跳转到通知权限设置页
     */
    public static void goToNotificationSetting(String in) {
        final Activity nativeActivity = NativeManager.getActivity();
        // Uses NativeManager's activity rather than its context.
        NotificationUtil.goToNotificationSetting(nativeActivity);
    }

    public static void clearNotificationBar(String in) {
        final Context nativeContext = NativeManager.getContext();
        // MainActivity.onResume calls this with an empty argument, so the bar is cleared on each
        // return to the foreground.
        BTLocalNotificationManager.getInstance().clearNotificationBar(nativeContext);
    }

}
