package com.zallador.is.interceptor;

import java.io.IOException;
import java.util.Map;

/** What the server's outbound HTTP client calls around each request it sends. */
public interface IHttpOutboundInterceptorManager {

    boolean isEnabled();

    void preProcess(String requestURL, String method, String httpVersion, Map<String, String> headers,
        byte[] data, String correlationID) throws HttpInterceptorException;

    void postProcess(int responseCode, String responseMessage, Map<String, String> headers, byte[] data,
        String correlationID) throws IOException;
}
