package com.wm.app.b2b.server;

import com.wm.util.Config;
import com.wm.util.Cron;
import com.wm.util.CronJob;

/**
 * The server's scheduler of background tasks, over one {@link Cron} with
 * watt.server.cronMinThreads (default 2) to watt.server.cronMaxThreads (default 5) threads.
 */
public final class Scheduler {

    static final Cron cron = new Cron(Config.getIntProperty(Cron.DEFAULT_MIN_THREADS, "watt.server.cronMinThreads"),
        Config.getIntProperty(Cron.DEFAULT_MAX_THREADS, "watt.server.cronMaxThreads"), "Scheduler", true);

    private Scheduler() {
    }

    public static Cron getCron() {
        return cron;
    }

    public static void scheduleTask(CronJob job) {
        getCron().scheduleTask(job);
    }

    /** Runs a task once, after delay milliseconds. */
    public static CronJob scheduleTask(String name, Runnable target, long delay) {
        // Cron drops a one-shot job whose time has passed, so it is set a little ahead.
        CronJob job = new CronJob(name, target, System.currentTimeMillis() + delay + 50, 0);
        scheduleTask(job);
        return job;
    }

    /** Runs a task once after delay milliseconds; the priority is not used by this scheduler. */
    public static CronJob scheduleTask(String name, Runnable target, long delay, int priority) {
        return scheduleTask(name, target, delay);
    }

    public static void cancelTask(CronJob job) {
        if (job != null)
            getCron().cancelTask(job);
    }

    /** Cancels every task. */
    public static void shutdown() {
        cron.cancelAll();
    }
}
