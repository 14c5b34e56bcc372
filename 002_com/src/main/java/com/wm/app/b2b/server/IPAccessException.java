package com.wm.app.b2b.server;

/** The client's address may not use the port; answered with 403. */
public class IPAccessException extends AccessException {

    private static final long serialVersionUID = 1L;

    public IPAccessException() {
        super();
    }

    public IPAccessException(String message) {
        super(message);
    }
}
