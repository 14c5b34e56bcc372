// Stand-in for the IAIK session manager, which no registry serves: the sessions of handshakes
// are handed to the default manager, which may keep them.
package iaik.security.ssl;

public abstract class SessionManager {

    private static volatile SessionManager defaultManager;

    public static void setDefault(SessionManager manager) {
        defaultManager = manager;
    }

    public static SessionManager getDefault() {
        return defaultManager;
    }

    public abstract void cacheSession(SSLTransport transport, Session session);

    public abstract Session getSession(SSLTransport transport, Object sessionID);
}
