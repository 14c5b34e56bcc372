package com.wm.net;

/** An HTTP message that cannot be handled, with the status code to answer it with. */
public class HttpFormatException extends NetException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public HttpFormatException(String message, int code) {
        super(message);
        this.code = code;
    }

    public HttpFormatException(Class<?> bundle, String key, String what, int code) {
        super(bundle, key, what);
        this.code = code;
    }

    public HttpFormatException(Class<?> bundle, String key, String what, Object[] args, int code) {
        super(bundle, key, what, args);
        this.code = code;
    }

    /** The HTTP status code of the answer. */
    public int getCode() {
        return code;
    }
}
