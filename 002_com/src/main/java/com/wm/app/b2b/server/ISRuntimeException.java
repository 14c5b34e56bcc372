package com.wm.app.b2b.server;

/** An unchecked failure inside the server, carrying its cause. */
public class ISRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ISRuntimeException(Throwable cause) {
        super(cause);
    }
}
