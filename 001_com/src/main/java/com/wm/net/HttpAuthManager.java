package com.wm.net;

/**
 * The authentication handlers of outbound HTTP, by scheme. Basic credentials are sent with the
 * request itself and Digest is answered by {@link DigestAuthScheme}; handlers for the NTLM and
 * Negotiate handshakes come from security providers that are not part of this server, so no
 * challenge has a handler here and such a challenge ends in "Authorization Required".
 */
public class HttpAuthManager {

    private HttpAuthManager() {
    }

    public static boolean hasAuthHandler(String challenge) {
        return getAuthHandler(challenge) != null;
    }

    /** A new handler for the challenge's scheme; null when there is none. */
    public static HttpAuthHandler getAuthHandler(String challenge) {
        return null;
    }
}
