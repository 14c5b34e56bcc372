/*
 * Gives static entry points to the one SessionManager that SessionManager.create() returns, so
 * callers can create, save, find and delete sessions without holding the manager.
 */
package com.wm.app.b2b.server;

import com.wm.util.Config;

/** Static access to the server's sessions. */
public final class StateManager {

    private StateManager() {
    }

    /** watt.server.clientTimeout, in minutes (default 10), as milliseconds. */
    public static long getDefaultTimeout() {
        // The int minutes times 60000L is computed as a long, so the default of 10 gives 600000
        // ms.
        return Config.getIntProperty(10, "watt.server.clientTimeout") * 60000L;
    }

    public static Session createContext(long timeout, String name, User user) {
        return SessionManager.create().createContext(timeout, name, user);
    }

    /** Keeps a session across requests. */
    public static void saveContext(Session session) {
        if (session != null) {
            // Touching first restarts the idle clock, so the saved session's expiry counts from
            // this save.
            session.touch();
            SessionManager.create().putContext(session);
        }
    }

    public static Session getContext(String id) {
        return SessionManager.create().getContext(id);
    }

    public static void deleteContext(String id) {
        SessionManager.create().killContext(id);
    }
}
