package com.wm.net;

/**
 * HTTP request methods.
 */
public enum HTTPMethod {
    GET,
    PUT,
    POST,
    DELETE,
    PATCH,
    HEAD,
    OPTIONS;

    /**
     * @return the method name as sent on the request line, e.g. "GET"
     */
    public String getName() {
        return name();
    }
}
