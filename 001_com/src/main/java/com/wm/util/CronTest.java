package com.wm.util;

/**
 * The target Cron's self-test schedules: each run prints its id and the time.
 */
public class CronTest implements Runnable {

    private final int id;

    public CronTest(int id) {
        this.id = id;
    }

    public void run() {
        System.out.println("CronTest " + id + " ran at " + System.currentTimeMillis());
    }
}
