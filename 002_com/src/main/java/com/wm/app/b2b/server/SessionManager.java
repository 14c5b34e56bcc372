package com.wm.app.b2b.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The live sessions of the server, by id; an expired session is dropped when looked up. */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    protected SessionManager() {
    }

    /** The server's session manager. */
    public static SessionManager create() {
        return instance;
    }

    /** A new session of the user, kept until killed or idle for the default session timeout. */
    public Session createContext(String name, User user) {
        return createContext(StateManager.getDefaultTimeout(), name, user);
    }

    /** A new session with no user yet, named by the client's address. */
    public Session createContext(long timeout, String name) {
        return createContext(timeout, name, null);
    }

    public Session createContext(long timeout, String name, User user) {
        Session s = new Session(timeout, name, user);
        sessions.put(s.getSessionID(), s);
        return s;
    }

    /** The live session of that id, or null. */
    public Session getContext(String id) {
        if (id == null)
            return null;
        Session s = sessions.get(id);
        if (s != null && s.isExpired()) {
            sessions.remove(id);
            return null;
        }
        return s;
    }

    void putContext(Session s) {
        sessions.put(s.getSessionID(), s);
    }

    public void killContext(Session s) {
        if (s != null)
            sessions.remove(s.getSessionID());
    }

    public void killContext(String id) {
        if (id != null)
            sessions.remove(id);
    }

    public void deleteContext(String id) {
        killContext(id);
    }

    public Collection<Session> getSessions() {
        sessions.values().removeIf(Session::isExpired);
        return new ArrayList<>(sessions.values());
    }

    public int size() {
        return getSessions().size();
    }
}
