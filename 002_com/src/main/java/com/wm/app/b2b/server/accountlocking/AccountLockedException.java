package com.wm.app.b2b.server.accountlocking;

import com.wm.app.b2b.server.AccessException;

/** The user's account is locked after too many failed logins. */
public class AccountLockedException extends AccessException {

    private static final long serialVersionUID = 1L;

    public AccountLockedException() {
        super();
    }

    public AccountLockedException(String message) {
        super(message);
    }
}
