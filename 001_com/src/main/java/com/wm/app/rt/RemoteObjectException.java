package com.wm.app.rt;

/**
 * Unchecked failure of a remote call that the called method does not declare; it wraps the cause.
 */
public class RemoteObjectException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RemoteObjectException(String msg) {
        super(msg);
    }

    public RemoteObjectException(Throwable cause) {
        super(cause);
    }
}
