package com.wm.app.b2b.server.ldap;

import java.util.Map;

/**
 * The users of the LDAP directories the server authenticates against. LDAP directories are outside
 * servers; until one is configured there is no manager, and getInstance gives null.
 */
public final class LDAPUserManagerV2 {

    private static LDAPUserManagerV2 instance;

    private final Map<String, Object> users = new java.util.TreeMap<>();

    private LDAPUserManagerV2() {
    }

    /** The manager of the configured directories, or null when none is configured. */
    public static synchronized LDAPUserManagerV2 getInstance() {
        return instance;
    }

    /** The directories' users, by name. */
    public synchronized Map<String, Object> listLDAPUsers() {
        return new java.util.TreeMap<>(users);
    }
}
