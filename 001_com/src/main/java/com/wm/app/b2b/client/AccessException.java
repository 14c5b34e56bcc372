package com.wm.app.b2b.client;

/**
 * The server refused the call: the user or password is wrong, the user may not run the service,
 * or the server does not accept this kind of call.
 */
public class AccessException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public AccessException(String msg) {
        super(msg, AccessException.class.getName());
    }
}
