package com.wm.app.b2b.server;

/** The user's password has expired and must be changed; answered with 403. */
public class PasswordExpiredException extends AccessException {

    private static final long serialVersionUID = 1L;

    public PasswordExpiredException() {
        super();
    }

    public PasswordExpiredException(String message) {
        super(message);
    }
}
