/*
 * A singleton Runnable that reads the expiry setting afresh on each run and removes stale entries
 * from the logger's shared session map; how often it runs is up to its caller.
 */
package com.wm.app.b2b.server.ssllog;

import com.wm.util.Config;

import java.util.Map;

/**
 * Drops cached SSL session log entries not used for the expiry time
 * (watt.net.ssl.server.sessionlog.cachedLogEntries.expiryTime seconds, default 300).
 */
public final class SSLSessionSweeper implements Runnable {

    private static final SSLSessionSweeper instance = new SSLSessionSweeper();

    private SSLSessionSweeper() {
    }

    public static SSLSessionSweeper getInstance() {
        return instance;
    }

    public void run() {
        Map<String, SSLSessionLogEntry> sessions = SSLSessionLogger.getSessions();
        // With no map there is nothing to sweep.
        if (sessions == null)
            return;
        int secs = Config.getIntProperty(300, SSLSessionLogger.SSL_SESSION_LOG_CACHED_ENTRIES_EXPIRY_TIME);
        // A zero or negative setting falls back to 300 seconds; the long multiplier keeps the
        // millisecond value in long arithmetic, so 300 becomes 300000.
        long expiry = (secs <= 0 ? 300 : secs) * 1000L;
        long now = System.currentTimeMillis();
        // Removing through the values view removes the entries from the shared map itself; an
        // entry last used exactly expiry ms ago stays.
        sessions.values().removeIf(e -> now - e.getLastAccessTime() > expiry);
    }
}
