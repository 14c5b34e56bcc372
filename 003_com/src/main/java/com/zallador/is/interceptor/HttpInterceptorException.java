package com.zallador.is.interceptor;

import java.io.IOException;

/** An HTTP interceptor refused a request; it is answered with the interceptor's status code. */
public class HttpInterceptorException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public HttpInterceptorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpInterceptorException(String message) {
        this(500, message);
    }

    public int getCode() {
        return code;
    }
}
