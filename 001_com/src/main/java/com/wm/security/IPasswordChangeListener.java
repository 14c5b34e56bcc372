package com.wm.security;

/**
 * Callback interface to notify clients on Password Change.
 */

public interface IPasswordChangeListener {

    /**
     * Callback invoked when user password changes.
     * @param username User name
     * @param decryptedPassword New password value
     */
    void passwordChanged(String username, String decryptedPassword);
}
