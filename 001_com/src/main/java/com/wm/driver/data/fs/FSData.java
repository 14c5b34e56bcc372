package com.wm.driver.data.fs;

import com.wm.passman.PasswordManager;

/**
 * A store of data blobs kept in a database table through a JDBC connection. Its connections read
 * their password through the store's password manager, by handle.
 */
public class FSData {

    private final PasswordManager passwordManager;

    /** passwordManager resolves the handles of the store's database passwords; null when there is none. */
    public FSData(PasswordManager passwordManager) {
        this.passwordManager = passwordManager;
    }

    public PasswordManager getPasswordManager() {
        return passwordManager;
    }
}
