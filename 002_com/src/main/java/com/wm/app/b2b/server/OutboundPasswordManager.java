/*
 * Keeps one process-wide outbound password store and passes the store, retrieve, remove and
 * handle-check calls on to it. Each of these calls fails with PasswordManagerException until a
 * store has been set.
 */
package com.wm.app.b2b.server;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

/**
 * The server's store of outbound passwords (the passwords it sends to other systems), kept under
 * handles. OutboundPasswordAdministrator.init opens it.
 */
public final class OutboundPasswordManager {

    /**
     * Static, so all callers share one store; it is null until setPasswordManager runs.
     */
    private static PasswordManager store;

    private OutboundPasswordManager() {
    }

    /**
     * Package-private, so only code in this package can set or swap the store; setting null makes
     * every delegating call fail again.
     */
    static void setPasswordManager(PasswordManager passman) {
        store = passman;
    }

    public static PasswordManager getPasswordManager() {
        return store;
    }

    public static void storePassword(String handle, WmSecureString password) throws PasswordManagerException {
        opened().storePassword(handle, password);
    }

    public static WmSecureString retrievePassword(String handle) throws PasswordManagerException {
        return opened().retrievePassword(handle);
    }

    public static void removePassword(String handle) throws PasswordManagerException {
        opened().removePassword(handle);
    }

    public static boolean handleInUse(String handle) throws PasswordManagerException {
        return opened().handleInUse(handle);
    }

    /**
     * Each delegating method goes through here, so a call made before the store is set fails with
     * a clear message rather than a NullPointerException.
     */
    private static PasswordManager opened() throws PasswordManagerException {
        if (store == null) {
            throw new PasswordManagerException("The outbound password store is not open");
        }
        return store;
    }
}
