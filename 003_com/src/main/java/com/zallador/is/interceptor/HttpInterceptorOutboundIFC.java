package com.zallador.is.interceptor;

import java.io.IOException;
import java.util.Map;

/**
 * A user interceptor of the server's outbound HTTP requests, named by
 * watt.server.http.interceptor.outbound.impl: it sees each request before it is sent and each
 * response with the same correlation ID.
 */
public interface HttpInterceptorOutboundIFC {

    void preProcess(String requestURL, String method, String httpVersion, Map<String, String> headers,
        byte[] data, String correlationID) throws HttpInterceptorException;

    void postProcess(int responseCode, String responseMessage, Map<String, String> headers, byte[] data,
        String correlationID) throws IOException;
}
