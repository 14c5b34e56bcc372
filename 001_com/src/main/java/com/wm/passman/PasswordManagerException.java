package com.wm.passman;

/**
 * A password store could not be read or written.
 */
public class PasswordManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public PasswordManagerException(String msg) {
        super(msg);
    }

    public PasswordManagerException(Throwable t) {
        super(t);
    }
}
