package com.jalsania.notification.local;

/**
 * One scheduled notification: its config, the next time it is due (ms since the epoch) and its
 * repeat period (ms, 0 = once).
 */
public class NotificationModel {
    private final NotificationConfig config;
    private final long period;
    private long nextTime;

    public NotificationModel(NotificationConfig config, long nextTime, long period) {
        this.config = config;
        this.nextTime = nextTime;
        this.period = period;
    }

    public NotificationConfig getConfig() {
        return config;
    }

    public long getNextTime() {
        return nextTime;
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    public long getPeriod() {
        return period;
    }
}
