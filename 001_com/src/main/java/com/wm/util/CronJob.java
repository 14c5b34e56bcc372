package com.wm.util;

/**
 * A task for Cron: its target runs at nextRun and, when the interval is above zero, again every
 * interval ms until the job is cancelled. Run on a thread of its own, as Cron.scheduleTask does,
 * the job waits for each run time itself.
 */
public class CronJob implements Runnable {

    protected String name;
    protected Runnable target;
    protected long nextRun;
    protected long interval;
    protected boolean cancelled;

    /**
     * @param start    time of the first run, in ms since the epoch
     * @param interval ms between runs; zero or less runs the target once
     */
    public CronJob(String name, Runnable target, long start, long interval) {
        this.name = name;
        this.target = target;
        this.nextRun = start;
        this.interval = interval;
    }

    /**
     * A job of that cron; a start already past means now. With repeat false it runs once.
     */
    public CronJob(String name, Runnable target, long start, long interval, Cron cron, boolean repeat) {
        this(name, target, Math.max(start, System.currentTimeMillis()), repeat ? interval : 0);
    }

    public String getName() {
        return name;
    }

    public Runnable getTarget() {
        return target;
    }

    public void setTarget(Runnable target) {
        this.target = target;
    }

    public long getNextRun() {
        return nextRun;
    }

    public long getInterval() {
        return interval;
    }

    /** -1 for a job that runs once, 0 for one that repeats every interval. */
    public int getRepeatType() {
        return interval > 0 ? 0 : -1;
    }

    /** 1 is the low priority that Cron holds back when its pool runs short; jobs here have 0. */
    public int getPriority() {
        return 0;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    public boolean isRunnable() {
        return !cancelled;
    }

    /** The next run is one interval from now. */
    public void resetForNextRun() {
        nextRun = System.currentTimeMillis() + interval;
    }

    /** After a run from the cron's queue: a repeating job goes back on it one interval later. */
    public void reschedule(Cron cron) {
        if (!cancelled && interval > 0) {
            nextRun += interval;
            cron.addToSimpleTaskList(this);
        }
    }

    public void run() {
        while (!cancelled) {
            long wait = nextRun - System.currentTimeMillis();
            if (wait > 0) {
                synchronized (this) {
                    try {
                        if (!cancelled) {
                            wait(wait);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                continue;
            }
            if (target != null) {
                target.run();
            }
            if (interval <= 0) {
                return;
            }
            nextRun += interval;
        }
    }
}
