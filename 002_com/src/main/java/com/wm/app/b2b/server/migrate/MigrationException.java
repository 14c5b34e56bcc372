/*
 * Signals a migration that cannot go on, with either a message or a wrapped cause.
 */
package com.wm.app.b2b.server.migrate;

/** A migration that cannot go on. */
public class MigrationException extends Exception {
    private static final long serialVersionUID = 1L;

    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(Throwable cause) {
        // The cause's message becomes this message; a null cause gives a null message and no
        // cause.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
