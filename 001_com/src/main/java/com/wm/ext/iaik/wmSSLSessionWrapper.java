package com.wm.ext.iaik;

import iaik.security.ssl.Session;

/**
 * Wrapper class for {@link Session} and its last accessed time, by {@link wmSessionManager} for SSL sessions.
 */
public class wmSSLSessionWrapper {

    /** An IAIK Security API SSL session */
    private Session session;

    /** The last time accessed in milliseconds */
    private long lastAccessedTime;

    /**
     * Constructs a new instance of the wrapper.
     * @param session The IAIK SSL session instance which this object shall point to.
     */
    public wmSSLSessionWrapper(Session session) {
        this.session = session;
        // The timestamp starts at construction, so a new wrapper counts as freshly used.
        this.lastAccessedTime = System.currentTimeMillis();
    }

    /**
     * Resets the last accessed time field to update it.
     */
    public void resetLastAccessedTime() {
        this.lastAccessedTime = System.currentTimeMillis();
    }

    /**
     * Checks whether the IAIK SSL session is expired / inactive for maximum session time.
     * @return Returns boolean status based on whether session is found to be expired or not.
     */
    public boolean isExpired() {
        // The expiry time is taken as seconds: 300 means 300000 ms idle. It is measured from the
        // last access, and exactly at the limit is not yet expired.
        return (System.currentTimeMillis() - this.lastAccessedTime) > (wmSessionManager.getSessionExpiryTime() * 1000L);
    }

    /**
     * Returns the encapsulated {@link Session} instance.
     * @return Returns the session instance.
     */
    public Session getSession() {
        return session;
    }

    /**
     * Overriding hashCode based on session object
     */
    @Override
    public int hashCode() {
        // hashCode and equals depend only on the wrapped session, not the access time, so two
        // wrappers of one session are equal. addSession's contains check relies on this.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((session == null) ? 0 : ((Object) session).hashCode());
        return result;
    }

    /**
     * Overriding equals based on session object
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        wmSSLSessionWrapper other = (wmSSLSessionWrapper) obj;
        if (session == null) {
            if (other.session != null)
                return false;
        } else if (!((Object) session).equals(other.session))
            return false;
        return true;
    }

}
