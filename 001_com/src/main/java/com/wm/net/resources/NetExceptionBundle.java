/*
 * Maps the outbound HTTP client's message keys to their English texts; every key is "64." plus a
 * number, matching the facility 64 that getFacility reports.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of the outbound HTTP client. */
public class NetExceptionBundle extends B2BListResourceBundle {

    public static final String AUTH_REQUIRED = "64.1";
    public static final String CONNECTION_CLOSED = "64.2";
    public static final String MAX_REDIRECTS = "64.3";
    public static final String PROXY_AUTH_PASSWORD_MISSING = "64.4";
    public static final String PROXY_DISABLED = "64.5";
    public static final String PROXY_INVALID = "64.6";
    public static final String REDIRECTION_IS_NOT_PERMITTED = "64.7";
    public static final String SERVER_ERROR = "64.8";

    /**
     * Each row pairs a key with its text; {0} is where a text takes its one argument, such as the
     * redirect limit for MAX_REDIRECTS or the alias for PROXY_DISABLED.
     */
    static final Object[][] contents = {
        { AUTH_REQUIRED, "Authorization Required: {0}" },
        { CONNECTION_CLOSED, "Connection closed by the remote host before a response was received" },
        { MAX_REDIRECTS, "Too many redirects; at most {0} are followed" },
        { PROXY_AUTH_PASSWORD_MISSING, "The proxy user has no password" },
        { PROXY_DISABLED, "The proxy alias {0} is disabled" },
        { PROXY_INVALID, "The proxy alias {0} does not exist or does not serve this protocol" },
        { REDIRECTION_IS_NOT_PERMITTED, "Redirection to {0} is not permitted" },
        { SERVER_ERROR, "Server error: {0}" },
    };

    /**
     * Returns the table itself, not a copy.
     */
    protected Object[][] getContents() {
        return contents;
    }

    public int getFacility() {
        return 64;
    }
}
