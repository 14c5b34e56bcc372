package com.wm.net;

/**
 * A handler that answers with the credentials of the running process (Negotiate), falling back to
 * the next scheme the server offered when it cannot.
 */
public abstract class TransparentAuthHandler extends HttpAuthHandler {

    public abstract String getHttpAuth(String challenge, String nextPreferredScheme);

    public String getHttpAuth(String challenge) {
        return getHttpAuth(challenge, null);
    }
}
