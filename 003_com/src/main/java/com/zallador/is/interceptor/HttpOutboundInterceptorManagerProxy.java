package com.zallador.is.interceptor;

/**
 * Holds the outbound interceptor manager that the server registers at start, for the outbound
 * HTTP client to reach.
 */
public final class HttpOutboundInterceptorManagerProxy {

    private static final HttpOutboundInterceptorManagerProxy INSTANCE = new HttpOutboundInterceptorManagerProxy();

    private volatile IHttpOutboundInterceptorManager manager;

    private HttpOutboundInterceptorManagerProxy() {
    }

    public static HttpOutboundInterceptorManagerProxy getInstance() {
        return INSTANCE;
    }

    public void setOutBoundInterceptorManager(IHttpOutboundInterceptorManager manager) {
        this.manager = manager;
    }

    /** The registered manager when it is enabled, else null. */
    public IHttpOutboundInterceptorManager getOutBoundInterceptorManager() {
        IHttpOutboundInterceptorManager m = manager;
        return m != null && m.isEnabled() ? m : null;
    }
}
