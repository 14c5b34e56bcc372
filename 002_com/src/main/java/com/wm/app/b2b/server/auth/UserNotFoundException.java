package com.wm.app.b2b.server.auth;

import com.wm.app.b2b.server.AccessException;

/** No user of the given name exists. */
public class UserNotFoundException extends AccessException {

    private static final long serialVersionUID = 1L;

    public UserNotFoundException() {
        super();
    }

    public UserNotFoundException(String message) {
        super(message);
    }
}
