package com.zallador.is.interceptor;

import java.util.Map;

/** What a class named by watt.server.http.interceptor.impl implements to see incoming requests. */
public interface HttpInterceptorInboundIFC {

    /** Sees a request before the server handles it; throwing refuses it. */
    void preProcess(String requestURL, String method, String httpVersion, Map<String, String> headers,
        String correlationID) throws HttpInterceptorException;
}
