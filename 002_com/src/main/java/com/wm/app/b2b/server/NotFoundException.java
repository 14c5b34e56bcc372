package com.wm.app.b2b.server;

/** The requested service or resource does not exist; answered with 404. */
public class NotFoundException extends AccessException {

    private static final long serialVersionUID = 1L;

    public NotFoundException() {
        super("Not Found");
    }

    public NotFoundException(String message) {
        super(message);
    }
}
