package com.wm.util;

/**
 * A job that Cron keeps on its complex queue: scanned periodically, it runs whenever shouldRun
 * says so, and leaves the queue once it has expired.
 */
public abstract class CronJobExt extends CronJob {

    protected CronJobExt(String name, Runnable target, long start, long interval) {
        super(name, target, start, interval);
    }

    public abstract boolean shouldRun(long now);

    public abstract boolean isExpired();
}
