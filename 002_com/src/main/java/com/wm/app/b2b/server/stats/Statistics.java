package com.wm.app.b2b.server.stats;

import com.wm.util.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of the server: services run and failed once the service subscription is on, and
 * system errors since the logs were last rotated; memory figures of the JVM.
 */
public final class Statistics {

    /** How many rotated statistics logs to keep (watt.server.stats.logFilesToKeep); 0 or less keeps all. */
    public static int maxFiles = Config.getIntProperty(0, "watt.server.stats.logFilesToKeep");

    public static boolean debug;

    private static volatile boolean subscribed;
    private static final AtomicLong services = new AtomicLong();
    private static final AtomicLong serviceErrors = new AtomicLong();
    private static final AtomicLong sysErrors = new AtomicLong();
    /** The end time, outcome and service of the last MAX_RUNS service runs. */
    private static final java.util.Deque<Run> runs = new java.util.ArrayDeque<>();
    /** How many runs of each service are under way. */
    private static final java.util.Map<String, AtomicLong> running = new java.util.concurrent.ConcurrentHashMap<>();

    private record Run(long time, boolean failed, String service) {
    }
    private static final int MAX_RUNS = 10000;

    private Statistics() {
    }

    /** Starts counting the services the server runs. */
    public static void serviceSubscription() {
        subscribed = true;
    }

    public static boolean isServiceSubscribed() {
        return subscribed;
    }

    /** Counts the start of a run of the named service. */
    public static void serviceStarted(String service) {
        running.computeIfAbsent(service, k -> new AtomicLong()).incrementAndGet();
    }

    /** Counts one run of the named service (started with serviceStarted), and whether it failed. */
    public static void serviceCompleted(String service, boolean failed) {
        running.get(service).decrementAndGet();
        synchronized (runs) {
            runs.addLast(new Run(System.currentTimeMillis(), failed, service));
            if (runs.size() > MAX_RUNS)
                runs.pollFirst();
        }
        if (!subscribed)
            return;
        services.incrementAndGet();
        if (failed)
            serviceErrors.incrementAndGet();
    }

    public static long getServiceCount() {
        return services.get();
    }

    public static long getServiceErrorCount() {
        return serviceErrors.get();
    }

    public static void sysError() {
        sysErrors.incrementAndGet();
    }

    public static long getSysErrors() {
        return sysErrors.get();
    }

    /** Starts the count of system errors again, as after the logs were rotated. */
    public static void clearSysErrors() {
        sysErrors.set(0);
    }

    public static long getFreeMem() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long getTotalMem() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getMaxMem() {
        return Runtime.getRuntime().maxMemory();
    }

    /** A time as "yyyy-MM-dd HH:mm:ss"; 0 or less gives "". */
    public static String toDate(long time) {
        return time <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    public static String toLong(long value) {
        return Long.toString(value);
    }

    /** How many of the last service runs ended from from to to (ms), failed or not. */
    public static int countServiceRuns(long from, long to, boolean failed) {
        synchronized (runs) {
            return (int) runs.stream().filter(r -> r.time() >= from && r.time() <= to && r.failed() == failed).count();
        }
    }

    /**
     * For each service among the last runs or under way: { runs, failed runs, end of the last run
     * (ms, 0 if none), runs under way }.
     */
    public static java.util.Map<String, long[]> getServiceRuns() {
        java.util.Map<String, long[]> out = new java.util.TreeMap<>();
        synchronized (runs) {
            for (Run r : runs) {
                long[] s = out.computeIfAbsent(r.service(), k -> new long[4]);
                s[0]++;
                s[1] += r.failed() ? 1 : 0;
                s[2] = Math.max(s[2], r.time());
            }
        }
        running.forEach((name, n) -> {
            if (n.get() > 0)
                out.computeIfAbsent(name, k -> new long[4])[3] = n.get();
        });
        return out;
    }
}
