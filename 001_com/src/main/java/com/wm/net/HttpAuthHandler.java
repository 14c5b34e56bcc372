package com.wm.net;

/**
 * Answers an authentication challenge (WWW-Authenticate or Proxy-Authenticate) of one scheme with
 * the value of the Authorization header to send.
 */
public abstract class HttpAuthHandler {

    /** True when this handler answers the challenge. */
    public abstract boolean canProcess(String challenge);

    /** The Authorization value that answers the challenge; null when there is none. */
    public abstract String getHttpAuth(String challenge);

    /** True when the scheme needs the same connection for all its legs. */
    public boolean needKeepAlive() {
        return false;
    }

    /** Releases what the handshake held. */
    public void tearDown() {
    }
}
