package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSService;

import java.net.Socket;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the server knows of the request a thread works on: its user and session, the protocol that
 * carried it, the services running (innermost last) and data services leave for each other. Each
 * thread has its own state, made on first use.
 */
public class InvokeState implements Cloneable {

    private static final ThreadLocal<InvokeState> current = new ThreadLocal<>();

    private User user;
    private Session session;
    private Locale locale;
    private ProtocolInfoIf protocolInfo;
    private Stack<Object> callStack = new Stack<>();
    private Map<String, Object> privateData = new ConcurrentHashMap<>();
    private Socket socket;
    private String listenerKey;
    private String statelessPort;
    private boolean rgConnection;
    private boolean checkAccess = true;
    private boolean closeSocket;
    private boolean soapServiceStateless;
    private boolean docHandlerStateless = true;
    private IData oauthError;
    private Object envelopeData;
    private String tenantId;
    private String jsonPrettyPrint;
    private long auditRuntimeStart = System.currentTimeMillis();
    private com.wm.security.ClientSecurityCredentials clientCredentials;
    private Object keyAndCert;
    private com.zallador.is.oauth.OAuthRuntimeData oauthRuntimeData;

    /** A fresh state, not yet bound to a thread. */
    public static InvokeState create() {
        return new InvokeState();
    }

    /** The state of the current thread, made when the thread has none. */
    public static InvokeState getCurrentState() {
        InvokeState s = current.get();
        if (s == null) {
            s = new InvokeState();
            current.set(s);
        }
        return s;
    }

    /** Binds a state to the current thread; null unbinds it. */
    public static void setCurrentState(InvokeState state) {
        if (state == null)
            current.remove();
        else
            current.set(state);
    }

    public static void setStateInThreadLocal(InvokeState state) {
        setCurrentState(state);
    }

    public static User getCurrentUser() {
        return getCurrentState().user;
    }

    public static void setCurrentUser(User user) {
        getCurrentState().user = user;
    }

    public static Session getCurrentSession() {
        return getCurrentState().session;
    }

    public static void setCurrentSession(Session session) {
        getCurrentState().session = session;
    }

    /** The locale of the current request, else the server's. */
    public static Locale getCurrentLocale() {
        Locale l = getCurrentState().locale;
        return l == null ? Locale.getDefault() : l;
    }

    /** The innermost service running on this thread, or null. */
    public static NSService getCurrentService() {
        return getCurrentState().getService();
    }

    public static void setCurrentSocket(Socket socket) {
        getCurrentState().socket = socket;
    }

    public static void setCurrentListenerKey(String key) {
        getCurrentState().listenerKey = key;
    }

    public static void setRGConnection(boolean rg) {
        getCurrentState().rgConnection = rg;
    }

    /** Records the listener of the request; requests on a stateless port keep no session. */
    public static void setStatelessPort(String listenerKey) {
        getCurrentState().statelessPort = listenerKey;
    }

    /** Restarts the clock of the audit records of this thread. */
    public static void resetAuditRuntime() {
        getCurrentState().auditRuntimeStart = System.currentTimeMillis();
    }

    /** The port of a listener key such as "HTTPListener@5555"; the key itself when it has no '@'. */
    public static String getPortFromListenerKey(String listenerKey) {
        if (listenerKey == null)
            return null;
        int at = listenerKey.lastIndexOf('@');
        return at < 0 ? listenerKey : listenerKey.substring(at + 1);
    }

    /**
     * Sets the key the current thread presents as a client of outbound TLS connections: by its
     * keystore and key alias, or as a key and certificate chain.
     */
    public static void setKACtoInvokeState(com.wm.security.ClientSecurityCredentials creds, Object keyAndCert) {
        InvokeState s = getCurrentState();
        s.clientCredentials = creds;
        s.keyAndCert = keyAndCert;
    }

    public com.wm.security.ClientSecurityCredentials getClientSecurityCredentials() {
        return clientCredentials;
    }

    public Object getKeyAndCert() {
        return keyAndCert;
    }

    /** What the bearer token of the request granted, when it had one. */
    public com.zallador.is.oauth.OAuthRuntimeData getOAuthRuntimeData() {
        return oauthRuntimeData;
    }

    public void setOAuthRuntimeData(com.zallador.is.oauth.OAuthRuntimeData data) {
        oauthRuntimeData = data;
    }

    /** A copy for another thread: same user, session and protocol, a fresh call stack. */
    public Object clone() {
        try {
            InvokeState s = (InvokeState) super.clone();
            s.callStack = new Stack<>();
            s.privateData = new ConcurrentHashMap<>(privateData);
            return s;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public ProtocolInfoIf getProtocolInfoIf() {
        return protocolInfo;
    }

    public void setProtocolInfoIf(ProtocolInfoIf info) {
        this.protocolInfo = info;
    }

    /** The services running on this thread, outermost first. */
    public Stack getCallStack() {
        return callStack;
    }

    public void pushService(NSService svc) {
        callStack.push(svc);
    }

    public void popService() {
        if (!callStack.isEmpty())
            callStack.pop();
    }

    /** The innermost service running, or the last one run by this request, or null. */
    public NSService getService() {
        for (int i = callStack.size() - 1; i >= 0; i--) {
            if (callStack.get(i) instanceof NSService)
                return (NSService) callStack.get(i);
        }
        Object last = privateData.get("$lastService");
        return last instanceof NSService ? (NSService) last : null;
    }

    public Object getPrivateData(String key) {
        return privateData.get(key);
    }

    public void setPrivateData(String key, Object value) {
        if (value == null)
            privateData.remove(key);
        else
            privateData.put(key, value);
    }

    public Socket getSocket() {
        return socket;
    }

    public String getListenerKey() {
        return listenerKey;
    }

    public boolean isRGConnection() {
        return rgConnection;
    }

    /** Whether services run by this request are checked against their access lists. */
    public boolean needAccessCheck() {
        return checkAccess;
    }

    public void setCheckAccess(boolean check) {
        checkAccess = check;
    }

    /** True when the connection of this request is to be closed after it. */
    public boolean closeSocket() {
        return closeSocket;
    }

    public void setCloseSocket(boolean close) {
        closeSocket = close;
    }

    /** True when the port's listener keeps no sessions (watt.server.statelessPorts lists it). */
    public boolean isStatelessPort() {
        String ports = com.wm.util.Config.getProperty("watt.server.statelessPorts");
        if (ports == null || statelessPort == null)
            return false;
        String port = getPortFromListenerKey(statelessPort);
        for (String p : ports.split(",")) {
            if (p.trim().equals(port))
                return true;
        }
        return false;
    }

    /** True when the current session is the anonymous one made for this request alone. */
    public boolean isStatelessSession() {
        return session != null && !session.isKeepSession();
    }

    /** Sessions made by the handler of this request may be dropped after it. */
    public boolean isDocHandlerStateless() {
        return docHandlerStateless;
    }

    public void setDocHandlerStateless(boolean stateless) {
        docHandlerStateless = stateless;
    }

    public boolean isSOAPServiceStateless() {
        return soapServiceStateless;
    }

    public void setSOAPServiceStatelessStatus(boolean stateless) {
        soapServiceStateless = stateless;
    }

    public IData getOAuthError() {
        return oauthError;
    }

    public void setOAuthError(IData error) {
        oauthError = error;
    }

    public Object getEnvelopeData() {
        return envelopeData;
    }

    public void setEnvelopeData(Object data) {
        envelopeData = data;
    }

    /** The tenant of the request in a multi-tenant server; null otherwise. */
    public String getTenantID() {
        return tenantId;
    }

    public void setTenantID(String id) {
        tenantId = id;
    }

    /** "true" asks for indented JSON output. */
    public String getJsonPrettyPrint() {
        return jsonPrettyPrint;
    }

    public void setJsonPrettyPrint(String pretty) {
        jsonPrettyPrint = pretty;
    }

    public long getAuditRuntimeStart() {
        return auditRuntimeStart;
    }
}
