package com.wm.app.b2b.server.ssllog;

/** A cached SSL session log record, by "user_sessionID", with the time it was last used. */
public class SSLSessionLogEntry {

    private final String key;
    private volatile long lastAccessTime = System.currentTimeMillis();

    public SSLSessionLogEntry(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    /** Marks the entry as used now. */
    public void update() {
        lastAccessTime = System.currentTimeMillis();
    }
}
