package com.wm.net;

/**
 * A handler of the NTLM scheme: its answers use the credentials the connection was given.
 */
public abstract class NTLMAuthHandler extends HttpAuthHandler {

    public abstract String getHttpAuth(String challenge, Object credentials);

    public String getHttpAuth(String challenge) {
        return getHttpAuth(challenge, null);
    }

    public boolean needKeepAlive() {
        return true;
    }
}
