package com.zallador.is.oauth;

import javax.security.auth.login.LoginException;

/** A bearer token was refused; the invoke state carries the OAuth error to answer with. */
public class OAuthLoginException extends LoginException {

    private static final long serialVersionUID = 1L;

    public OAuthLoginException(String message) {
        super(message);
    }
}
