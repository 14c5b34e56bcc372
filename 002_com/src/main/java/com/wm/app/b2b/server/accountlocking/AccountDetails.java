package com.wm.app.b2b.server.accountlocking;

/** The failed logins of one user: how many in a row and when the last was. */
public class AccountDetails {

    private final String userName;
    private int failedAttempts;
    private long lastFailure;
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

    synchronized void fail(long now, int limit) {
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
