package com.wm.app.b2b.server.csrfguard;

import com.wm.app.b2b.server.AccessException;

/** A request lacks a valid token against cross-site request forgery. */
public class CSRFGuardException extends AccessException {

    private static final long serialVersionUID = 1L;

    public CSRFGuardException() {
        super();
    }

    public CSRFGuardException(String message) {
        super(message);
    }
}
