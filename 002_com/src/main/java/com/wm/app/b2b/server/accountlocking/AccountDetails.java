package com.wm.app.b2b.server.accountlocking;

/** The failed logins of one user: how many since the first of the current window, and when the last was. */
public class AccountDetails {

    private final String userName;
    private int failedAttempts;
    private long lastFailure;
    private long firstFailure;
    private long lockedAt;

    public AccountDetails(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public synchronized int getFailedAttempts() {
        return failedAttempts;
    }

    public synchronized long getLastFailure() {
        return lastFailure;
    }

    public synchronized long getLockedAt() {
        return lockedAt;
    }

    /** Counts a failure; the count starts again when the window since the first counted failure has passed. */
    synchronized void fail(long now, long window, int limit) {
        if (lockedAt == 0 && (failedAttempts == 0 || now - firstFailure > window)) {
            failedAttempts = 0;
            firstFailure = now;
        }
        failedAttempts++;
        lastFailure = now;
        if (limit > 0 && failedAttempts >= limit && lockedAt == 0)
            lockedAt = now;
    }

    synchronized void unlock() {
        failedAttempts = 0;
        lockedAt = 0;
    }
}
