package com.wm.app.b2b.server;

import com.wm.app.b2b.server.quiesce.framework.QuiesceModeManager;
import com.wm.net.HttpFormatException;
import com.wm.resources.HttpMessageBundle;
import com.wm.util.Values;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves one HTTP connection: each request goes to the handler registered for its directive (the
 * first segment of its path), or to the default handler when none is registered.
 */
public class HTTPDispatch extends Dispatch {

    private static final Map<String, HTTPHandler> handlers = new ConcurrentHashMap<>();
    private static volatile HTTPHandler defaultHandler;

    private static volatile long lastDeny;
    private static int loginFailures;

    public HTTPDispatch(Socket conn, String listenerKey, Values context) throws IOException {
        super(conn, listenerKey, context);
    }

    /** Registers the handler of a directive, replacing any other. */
    public static void addHandler(String directive, HTTPHandler handler) {
        handlers.put(directive, handler);
    }

    public static void removeHandler(String directive) {
        handlers.remove(directive);
    }

    public static HTTPHandler getHandler(String directive) {
        return directive == null ? null : handlers.get(directive);
    }

    /** The handler of requests whose directive has none. */
    public static void setDefaultHandler(HTTPHandler handler) {
        defaultHandler = handler;
    }

    protected void getState() throws IOException {
        gState = new HTTPState(conn, gListenerKey, gContext);
    }

    protected HTTPHandler getHandler() {
        return getHandler(gState.getDirective());
    }

    protected HTTPHandler getDefaultHandler() {
        return defaultHandler;
    }

    protected long getLastDeny() {
        return lastDeny;
    }

    protected void setLastDeny(long lastDenyTime) {
        lastDeny = lastDenyTime;
    }

    protected synchronized long getLoginFailures() {
        synchronized (HTTPDispatch.class) {
            return loginFailures;
        }
    }

    protected synchronized void setLoginFailures(int failures) {
        synchronized (HTTPDispatch.class) {
            loginFailures = failures;
        }
    }

    protected synchronized void incLoginFailures() {
        synchronized (HTTPDispatch.class) {
            loginFailures++;
        }
    }

    /** Tells a client that waits for it to send its body. */
    protected void handleHandshake() throws IOException {
        if (gState.getRequestHeader().expectsContinue() && !"HTTP/1.0".equalsIgnoreCase(gState.getRequestHeader().getVersion())) {
            OutputStream out = gState.getOutStream();
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    /**
     * Hands the request to the handler of its directive; without one, to the default handler if
     * the port allows it. In quiesce mode only the quiesce port serves; the others answer 503.
     * @return false when no handler serves it
     */
    protected boolean handleRequest(boolean defallow) throws IOException, AccessException {
        ServerListenerIf quiescePort = QuiesceModeManager.getInstance().isQuiesceMode() ? QuiesceModeManager.getQuiescePort() : null;
        if (quiescePort != null && !quiescePort.getKey().equals(gListenerKey))
            throw new HttpFormatException(HttpMessageBundle.class, HttpMessageBundle.IS_QUIESCED, "", 503);
        HTTPHandler h = getHandler();
        if (h == null) {
            h = getDefaultHandler();
            if (h != null && !defallow)
                throw new HttpFormatException(HttpMessageBundle.class, HttpMessageBundle.FORBIDDEN_ON_PORT, "", 403);
        }
        if (h == null)
            throw new NotFoundException(HTTPMessages.getClientMessage(HttpMessageBundle.OBJECT_NOT_FOUND));
        return h.process(gState);
    }
}
