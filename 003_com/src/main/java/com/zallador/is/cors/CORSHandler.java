/*
 * Runs on a request's HTTP state; a request without Origin passes untouched. It checks the origin,
 * then, for a preflight request (one with Access-Control-Request-Method), the method, throwing
 * CORSException on either failure before any response field is set, and then writes the
 * allow-origin, credentials and expose-headers fields from CORSConfig.
 */
package com.zallador.is.cors;

import com.wm.app.b2b.server.HTTPState;

/**
 * Answers the cross-origin part of requests: a request with an Origin field from an allowed
 * origin gets the Access-Control fields; one from another origin is refused.
 */
public final class CORSHandler {

    private static final CORSHandler instance = new CORSHandler();

    private CORSHandler() {
    }

    public static CORSHandler getInstance() {
        return instance;
    }

    public void processRequest(HTTPState state) throws CORSException {
        String origin = state.getRequestFieldValue("Origin");
        if (origin == null)
            return;
        CORSConfig cfg = CORSConfig.getInstance();
        boolean any = false;
        boolean allowed = false;
        // Both flags are gathered over the whole list: any records a "*" entry, allowed a wildcard
        // or a case-insensitive match; with no origins configured every cross-origin request is
        // refused.
        for (String o : cfg.getAllowedOrigins()) {
            any |= o.equals("*");
            allowed |= o.equals("*") || o.equalsIgnoreCase(origin);
        }
        if (!allowed)
            throw new CORSException("Origin " + origin + " is not allowed");
        String method = state.getRequestFieldValue("Access-Control-Request-Method");
        if (method != null) {
            boolean supported = false;
            for (String m : cfg.getSupportedMethods())
                supported |= m.equalsIgnoreCase(method);
            if (!supported)
                throw new CORSException("Method " + method + " is not allowed for cross-origin requests");
            state.setResponseFieldValue("Access-Control-Allow-Methods", String.join(",", cfg.getSupportedMethods()));
            if (!cfg.getSupportedHeaders().isEmpty())
                state.setResponseFieldValue("Access-Control-Allow-Headers", cfg.getSupportedHeaders());
            if (cfg.getMaxAge() >= 0)
                state.setResponseFieldValue("Access-Control-Max-Age", String.valueOf(cfg.getMaxAge()));
        }
        // With credentials on, the request's own origin is echoed even under "*", since browsers
        // reject a wildcard with credentials; allowed "*" with credentials off gives "*".
        state.setResponseFieldValue("Access-Control-Allow-Origin", any && !cfg.supportsCredentials() ? "*" : origin);
        if (cfg.supportsCredentials())
            state.setResponseFieldValue("Access-Control-Allow-Credentials", "true");
        if (!cfg.getExposedHeaders().isEmpty())
            state.setResponseFieldValue("Access-Control-Expose-Headers", cfg.getExposedHeaders());
    }
}
