package com.wm.app.b2b.server;

import java.net.Socket;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;

/**
 * The state the server keeps for a client between requests: its user, its data and when it
 * expires. A session is named by a random id, which HTTP clients get back as the "ssnid" cookie.
 */
public class Session {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String id;
    private final String name;
    private final long created = System.currentTimeMillis();
    private volatile long lastAccess = created;
    private long timeout;
    private volatile User user;
    private volatile boolean keepSession;
    private volatile boolean lastAuthFailed;
    private volatile boolean closeSocket;
    private volatile Socket socket;
    private volatile Subject jaasSubject;
    private volatile String ssoLoginURL;
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    /**
     * @param timeout milliseconds of idleness after which the session expires; 0 or less for never
     * @param name a name for the holder of the session, such as the client's address
     */
    public Session(long timeout, String name, User user) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        this.id = sb.toString();
        this.timeout = timeout;
        this.name = name;
        this.user = user;
    }

    /** A session of no user, named, that expires after the default idle time. */
    public Session(String name) {
        this(StateManager.getDefaultTimeout(), name, null);
    }

    public String getSessionID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getCreationTime() {
        return created;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    /** Marks the session as used now. */
    public void touch() {
        lastAccess = System.currentTimeMillis();
    }

    public boolean isExpired() {
        return timeout > 0 && System.currentTimeMillis() - lastAccess > timeout;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public void put(String key, Object value) {
        if (value == null)
            data.remove(key);
        else
            data.put(key, value);
    }

    public Object remove(String key) {
        return data.remove(key);
    }

    /** A kept session outlives the request that made it. */
    public boolean isKeepSession() {
        return keepSession;
    }

    public void setKeepSession() {
        keepSession = true;
    }

    public boolean isLastAuthFailed() {
        return lastAuthFailed;
    }

    public void setLastAuthFailed(boolean failed) {
        lastAuthFailed = failed;
    }

    /** True when the connection that carried this session is to be closed with it. */
    public boolean shouldSocketConnectionBeClosed() {
        return closeSocket;
    }

    public void setSocketConnectionToBeClosed(boolean close) {
        closeSocket = close;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public Subject getJaasSubject() {
        return jaasSubject;
    }

    public void setJaasSubject(Subject subject) {
        jaasSubject = subject;
    }

    public String getSsoLoginURL() {
        return ssoLoginURL;
    }

    public void setSsoLoginURL(String url) {
        ssoLoginURL = url;
    }

    public String toString() {
        return id + " (" + (user == null ? null : user.getName()) + ")";
    }

    /**
     * The HTTP client context of the current session, kept under "http-ctx" (made when create is
     * true and there is none); outside a session a new one each call. name tells the client.
     */
    public static com.wm.net.HttpContext getHttpContext(boolean create, String name) {
        Session s = Service.getSession();
        Object ctx = s == null ? null : s.get("http-ctx");
        if (ctx instanceof com.wm.net.HttpContext || !create)
            return (com.wm.net.HttpContext) ctx;
        com.wm.net.HttpContext c = new com.wm.net.HttpContext();
        if (s != null)
            s.put("http-ctx", c);
        return c;
    }
}
