package com.zallador.is.cors;

import com.wm.app.b2b.server.AccessException;

/** A cross-origin request from an origin, or with a method, the server does not allow. */
public class CORSException extends AccessException {

    private static final long serialVersionUID = 1L;

    public CORSException(String message) {
        super(message);
    }
}
