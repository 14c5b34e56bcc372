package com.wm.app.b2b.server;

/** The HTTP method is not allowed for the resource; answered with 405. */
public class MethodNotAllowedException extends AccessException {

    private static final long serialVersionUID = 1L;

    public MethodNotAllowedException() {
        super();
    }

    public MethodNotAllowedException(String message) {
        super(message);
    }
}
