package com.wm.security;

import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

/**
 * The outbound passwords of one package: kept in the server's outbound password store, each under
 * the package's name followed by the handle, so packages may use the same handles.
 */
public class PackageOutboundPasswordStore implements PasswordManager {

    private final String prefix;

    public PackageOutboundPasswordStore(String packageName) {
        prefix = "wm.is.package." + packageName + ".";
    }

    @Override
    public void storePassword(String handle, WmSecureString password) throws PasswordManagerException {
        OutboundPasswordManager.storePassword(prefix + handle, password);
    }

    @Override
    public WmSecureString retrievePassword(String handle) throws PasswordManagerException {
        return OutboundPasswordManager.retrievePassword(prefix + handle);
    }

    @Override
    public void removePassword(String handle) throws PasswordManagerException {
        OutboundPasswordManager.removePassword(prefix + handle);
    }

    @Override
    public boolean handleInUse(String handle) throws PasswordManagerException {
        return OutboundPasswordManager.handleInUse(prefix + handle);
    }

    /** The package's own handles need no prefix of the server's administration. */
    @Override
    public String adminHandlePrefix() {
        return "";
    }
}
