/*
 * isEnabled checks the two properties and, when the configured class name differs from the one
 * last tried, loads and instantiates that class; preProcess then calls whatever instance that left
 * behind. An interceptor is only ever set by isEnabled, so preProcess does nothing until isEnabled
 * has loaded one.
 */
package com.zallador.is.interceptor;

import com.wm.app.b2b.server.HTTPState;
import com.wm.app.b2b.server.Server;
import com.wm.net.HttpHeader;
import com.wm.util.Config;

/**
 * Hands incoming requests to the interceptor that watt.server.http.interceptor.impl names, when
 * watt.server.http.interceptor.enabled is set. The class is loaded on first use; one that cannot
 * be loaded turns interception off.
 */
public final class HttpInterceptorManager {

    private static volatile HttpInterceptorInboundIFC interceptor;
    /**
     * Recorded even when loading failed, so a bad class is not retried on every request, only once
     * the property value changes.
     */
    private static volatile String loadedName;

    private HttpInterceptorManager() {
    }

    public static boolean isEnabled() {
        if (!Config.getBooleanProperty(false, "watt.server.http.interceptor.enabled"))
            return false;
        String name = Config.getProperty("watt.server.http.interceptor.impl");
        if (name == null || name.trim().isEmpty())
            return false;
        if (!name.equals(loadedName)) {
            synchronized (HttpInterceptorManager.class) {
                try {
                    interceptor = (HttpInterceptorInboundIFC) Class.forName(name.trim()).getConstructor().newInstance();
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Server.logError(e);
                    interceptor = null;
                }
                loadedName = name;
            }
        }
        return interceptor != null;
    }

    public static void preProcess(HTTPState state) throws HttpInterceptorException {
        HttpInterceptorInboundIFC i = interceptor;
        if (i == null)
            return;
        HttpHeader h = state.getRequestHeader();
        // The correlation ID is the state's identity hash in hex, a dash, then the nanosecond
        // clock, e.g. "1b6d3586-48120399813".
        i.preProcess(state.getHttpRequestUrl(), state.getRequestTypeAsString(), h.getVersion(), h.getFieldsMap(),
            Integer.toHexString(System.identityHashCode(state)) + "-" + System.nanoTime());
    }
}
