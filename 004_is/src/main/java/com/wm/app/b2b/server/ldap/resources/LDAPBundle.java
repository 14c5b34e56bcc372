package com.wm.app.b2b.server.ldap.resources;

import java.util.ListResourceBundle;

/** The messages of the server's LDAP directory settings. */
public class LDAPBundle extends ListResourceBundle {

    static final Object[][] contents = { { "36", "LDAP directory settings saved." } };

    protected Object[][] getContents() {
        return contents;
    }
}
