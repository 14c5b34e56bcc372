package com.wm.app.b2b.server.ldap;

import java.util.Map;

/**
 * The users of the LDAP directories the server authenticates against. LDAP directories are outside
 * servers that this server does not connect to, so there is no manager and getInstance gives null.
 */
public final class LDAPUserManagerV2 {

    private static LDAPUserManagerV2 instance;

    private LDAPUserManagerV2() {
    }

    /** The manager of the configured directories, or null when none is configured. */
    public static synchronized LDAPUserManagerV2 getInstance() {
        return instance;
    }

    /** The directories' users, by name. */
    public Map<String, Object> listLDAPUsers() {
        return java.util.Collections.emptyMap();
    }
}
