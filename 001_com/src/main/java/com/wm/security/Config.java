package com.wm.security;

/**
 * The security set-up of a client that talks to a server.
 */
public final class Config {

    private Config() {
    }

    /**
     * Makes ready the JCA providers that the client's TLS uses. They are the JVM's own (JSSE): the
     * iaik.* classes hand on to them, so there is no provider to add.
     */
    public static void setupProviders() {
    }
}
