package com.wm.app.b2b.server;

/** The request may not use this port; answered with 403. */
public class PortAccessException extends AccessException {

    private static final long serialVersionUID = 1L;

    public PortAccessException() {
        super();
    }

    public PortAccessException(String message) {
        super(message);
    }
}
