package com.wm.net.email;

/**
 * A mail could not be made or sent.
 */
public class EmailException extends Exception {

    private static final long serialVersionUID = 1L;

    public EmailException(String message) {
        super(message);
    }
}
