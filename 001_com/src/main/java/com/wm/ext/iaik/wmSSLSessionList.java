package com.wm.ext.iaik;

import iaik.security.ssl.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * {@code wmSSLSessionList} is a list like structure utilized by {@link wmSessionManager} for
 * maintaining SSL session cache.
 */
public class wmSSLSessionList {

    /**
     * Every access to sessions happens under readWriteLock.
     */
    private List<wmSSLSessionWrapper> sessions;
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    public wmSSLSessionList() {
        sessions = new ArrayList<>();
    }

    public void addSession(boolean isClientMode, wmSSLSessionWrapper e) {

        try {
            //acquire write lock
            writeLock.lock();

            // Server mode keeps no duplicates, compared via the wrapped session. Client mode keeps
            // at most one entry, and the newest replaces it.
            if(!isClientMode) {
                // server mode
                if(!sessions.contains(e))
                    sessions.add(e);
            } 
            else {  //client mode
                // only single session
                // either sessions list is empty or only a single element is present
                if(sessions.isEmpty())
                    sessions.add(e);
                else {
                    sessions.set(0, e); // replace existing session with the new one
                }
            }
        } 
        finally {
            //release write lock
            writeLock.unlock();
        }
    }

    public Session getSession(Object id) {
        try {
            //acquire read lock
            readLock.lock();

            for(wmSSLSessionWrapper sessionWrapper : sessions) {
                if(sessionWrapper != null) {
                    Session session = sessionWrapper.getSession();

                    // Expired or invalid entries are skipped but not removed here, since removal
                    // needs the write lock.
                    if(session != null && !sessionWrapper.isExpired() && session.isValid()) {
                        // A null id returns the first live session; otherwise only a session whose
                        // ID equals id is returned.
                        if(id != null && !session.getID().equals(id))
                            continue;

                        // update last accessed time once when a session is accessed
                        sessionWrapper.resetLastAccessedTime();

                        return session;
                    }
                }
            }
        } finally {
            //release read lock
            readLock.unlock();
        }

        return null;
    }

    public void removeExpiredSessions() {
        try {
            //acquire write lock
            writeLock.lock();

            // find expired sessions and remove them from session list
            sessions.removeIf(e -> (e.isExpired() || !e.getSession().isValid()));
        } finally {
            //release write lock
            writeLock.unlock();
        }
    }

    public void invalidateSessions() {
        try {
            //acquire write lock
            writeLock.lock();

            Iterator<wmSSLSessionWrapper> itr = sessions.iterator();
            wmSSLSessionWrapper next;
            while(itr.hasNext()) {
                next = itr.next();
                // Each session is invalidated before removal, so the list is empty afterwards.
                next.getSession().invalidate();
                itr.remove();
            }
        } finally {
            //release write lock
            writeLock.unlock();
        }
    }

    public int size() {
        try {
            //acquire read lock
            readLock.lock();
            return sessions.size();
        } finally {
            //release read lock
            readLock.unlock();
        }
    }

    @Override
    public String toString() {
        try {
            //acquire read lock
            readLock.lock();

            StringBuilder sb = new StringBuilder();
            sb.append("[");
            boolean first = true;
            for(wmSSLSessionWrapper w : sessions) {
                if(!first)
                    sb.append(", ");
                first = false;
                // The cast selects the Object overload of append, whatever type getID returns.
                sb.append((Object) w.getSession().getID());
            }

            sb.append("]");
            return sb.toString();

        } finally {
            //release read lock
            readLock.unlock();
        }
    }
}
