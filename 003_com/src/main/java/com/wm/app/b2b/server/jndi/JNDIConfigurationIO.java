package com.wm.app.b2b.server.jndi;

import com.wm.app.b2b.server.Server;

import java.io.File;

/**
 * Where the JNDI provider aliases are kept: one properties file an alias, jndi/jndi_ALIAS.properties
 * in the server's config directory.
 */
public final class JNDIConfigurationIO {

    private JNDIConfigurationIO() {
    }

    public static File getJNDIAliasFile(String alias) {
        return new File(new File(Server.getConfDir(), "jndi"), "jndi_" + alias + ".properties");
    }
}
