package com.wm.passman;

import com.wm.util.security.WmSecureString;

/**
 * A store of passwords, each kept under a handle.
 */
public interface PasswordManager {

    void storePassword(String handle, WmSecureString password) throws PasswordManagerException;

    /** The password kept under handle; null when there is none. */
    WmSecureString retrievePassword(String handle) throws PasswordManagerException;

    void removePassword(String handle) throws PasswordManagerException;

    boolean handleInUse(String handle) throws PasswordManagerException;

    /** The prefix of the handles that the server's administration makes. */
    String adminHandlePrefix();
}
