/*
 * Checks that Cron runs a repeating CronJob many times and stops it on cancelTask. It also checks
 * that a job starting in the past with interval 0 never shows in the task list.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class CronScheduleTest {

    @Test
    void jobRepeatsOnAPooledThreadUntilCancelled() throws Exception {
        Cron cron = new Cron();
        AtomicInteger runs = new AtomicInteger();
        // The arguments are a name, the task, a start time of now in milliseconds and a 20 ms
        // interval, so 200 ms of sleep should give at least 3 runs.
        CronJob job = new CronJob("count", () -> runs.incrementAndGet(), System.currentTimeMillis(), 20);
        cron.scheduleTask(job);
        assertEquals(1, cron.getTaskList().length);
        Thread.sleep(200);
        cron.cancelTask(job);
        // The pause after cancelling lets any run already under way finish before the count is
        // read; the second pause then shows the count no longer moves.
        Thread.sleep(60);
        int n = runs.get();
        assertTrue(n >= 3, "runs: " + n);
        Thread.sleep(60);
        assertEquals(n, runs.get());
        assertEquals(0, cron.getTaskList().length);

        // The start time is one second back and the interval is 0, and the test only asserts that
        // the job is absent from getTaskList afterwards.
        cron.scheduleTask(new CronJob("late", () -> runs.incrementAndGet(), System.currentTimeMillis() - 1000, 0));
        assertEquals(0, cron.getTaskList().length);
    }
}
