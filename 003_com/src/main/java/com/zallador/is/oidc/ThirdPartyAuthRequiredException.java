package com.zallador.is.oidc;

import com.wm.app.b2b.server.AccessException;

/** The user must sign in at an outside identity provider; the response already redirects there. */
public class ThirdPartyAuthRequiredException extends AccessException {

    private static final long serialVersionUID = 1L;

    public ThirdPartyAuthRequiredException(String message) {
        super(message);
    }
}
