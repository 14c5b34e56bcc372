package com.wm.io.comm;

/**
 * A failure of a communication link: the link could not be made, or a message could not be
 * carried or came back with an error. The cause is kept.
 */
public class CommException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
