package com.wm.util;

import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;

/**
 * The outbound proxy aliases of the server, kept in config/proxy.cnf under the server's home
 * (watt.server.homeDir): an IData XML document with one record for each alias, holding its
 * proxyAlias, protocol, host, port, username, handle (of its password) and status.
 */
public class ISProxyManager {

    private ISProxyManager() {
    }

    /** The record of the alias; null when there is none. */
    public static Values getProxyDetails(String alias) {
        if (alias == null)
            return null;
        File f = new File(new File(Config.getProperty(Config.getUserDir(), "watt.server.homeDir"), "config"), "proxy.cnf");
        if (!f.isFile())
            return null;
        try {
            Values all = Values.use(new IDataXMLCoder().readFromFile(f));
            for (String key : all.getKeys()) {
                Object o = all.get(key);
                if (o instanceof com.wm.data.IData) {
                    Values v = Values.use((com.wm.data.IData) o);
                    if (alias.equals(key) || alias.equals(v.getString("proxyAlias")))
                        return v;
                }
            }
        } catch (IOException e) {
            JournalLogger.logError(9998, 64, e);
        }
        return null;
    }

    /** The handle under which the alias's password is stored. */
    public static String getPasswordHandle(String alias) {
        Values v = getProxyDetails(alias);
        return v == null ? null : v.getString("handle");
    }

    /** The password stored under the handle in the server's outbound password store; null when there is none. */
    public static String getProxyPassword(String handle) {
        try {
            com.wm.util.security.WmSecureString p = handle == null ? null : com.wm.app.b2b.server.OutboundPasswordManager.retrievePassword(handle);
            return p == null ? null : p.toString();
        } catch (com.wm.passman.PasswordManagerException e) {
            JournalLogger.logError(9998, 64, e);
            return null;
        }
    }
}
