/*
 * WpmException subtype for failed authentication or authorization, built from a message and
 * optionally the cause behind it.
 */
package com.zallador.is.wpm.security;

import com.zallador.is.wpm.api.WpmException;

/**
 * Authentication or authorization failure.
 */
public class WpmAuthException extends WpmException {

    public WpmAuthException(String msg) {
        super(msg);
    }

    public WpmAuthException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
