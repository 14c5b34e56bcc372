/*
 * Updates JNDI alias property files. For each grouped alias, process asks JNDIConfigurationIO for
 * the alias file, renames the short input keys to the names stored in that file, and hands the
 * result to the inherited processProperties. Keys without a mapping pass through unchanged.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.wm.app.b2b.server.jndi.JNDIConfigurationIO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Handles JNDI alias property file modification. The following keys are
 * mapped to their persisted property names in the JNDI alias file:
 * <ul>
 * <li><strong>*.providerURL</strong></li>
 * <li><strong>*.providerURLFailoverList</strong></li>
 * <li><strong>*.securityPrincipal</strong></li>
 * <li><strong>*.securityCredentials</strong></li>
 * </ul>
 *
 * 
 */
public class JNDIDynamicVariablesProcessor extends PropertiesDynamicVariablesProcessor {



    /**
     * Static lookup from input key to stored property name, shared by all instances. It is filled
     * once in the static block and only read afterwards.
     */
    private static Map<String, String> jndiStoredProperties = new HashMap<String, String>();

    static {

        jndiStoredProperties.put("providerURL", "java.naming.provider.url");
        jndiStoredProperties.put("providerURLFailoverList", "is.jndiAlias.java.naming.provider.url.failoverList");
        jndiStoredProperties.put("securityPrincipal", "java.naming.security.principal");
        jndiStoredProperties.put("securityCredentials", "java.naming.security.credentials");
    }

    /**
     * "providerURL" becomes "java.naming.provider.url", while a key with no entry keeps its own
     * name. If an input also contains a stored name literally, the two collide, and whichever is
     * iterated last wins.
     */
    private Properties transformToPersistedProperties(Properties props) {
        Properties newProperties = new Properties();
        Set<String> keys = props.stringPropertyNames();
        for (String key : keys) {
            String newKey = key;
            String value = props.getProperty(key);
            if (jndiStoredProperties.containsKey(key)) {
                newKey = jndiStoredProperties.get(key);
            }
            newProperties.put(newKey, value);
        }
        return newProperties;
    }

    @Override
    public String getType() {
        return "jndi";
    }

    @Override
    public void process(Properties props) throws DynamicVariablesException {
        Map<String, Properties> jndiProperties = DynamicVariablesHelper.groupProperties(props);
        Set<String> jndiAliases = jndiProperties.keySet();

        for (String alias : jndiAliases) {
            // The alias file comes from JNDIConfigurationIO rather than from a path built here,
            // and this method does not check that the file exists.
            File f = JNDIConfigurationIO.getJNDIAliasFile(alias);

            Properties jndiAliasProperties = jndiProperties.get(alias);

            // Only the renamed copy is handed on; the grouped input properties are left as they
            // were.
            super.processProperties(f, transformToPersistedProperties(jndiAliasProperties));

        }

    }
}
