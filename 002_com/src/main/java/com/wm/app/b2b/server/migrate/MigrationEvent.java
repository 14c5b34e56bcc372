/*
 * Records one migration outcome in final fields. The shorter constructors chain to the full one:
 * success defaults to true, and detail and error default to null. toString formats the event as a
 * single log line.
 */
package com.wm.app.b2b.server.migrate;

/** One thing a migrator did to an item (a file, a table, ...), successfully or not. */
public class MigrationEvent {
    private final String migrator;
    private final String item;
    private final String message;
    private final boolean success;
    private final String detail;
    private final Throwable error;

    public MigrationEvent(String migrator, String item, String message) {
        this(migrator, item, message, true);
    }

    public MigrationEvent(String migrator, String item, String message, boolean success) {
        this(migrator, item, message, success, null, null);
    }

    /**
     * Detail and error are optional; a null detail drops the bracketed part from toString.
     */
    public MigrationEvent(String migrator, String item, String message, boolean success, String detail, Throwable error) {
        this.migrator = migrator;
        this.item = item;
        this.message = message;
        this.success = success;
        this.detail = detail;
        this.error = error;
    }

    public String getMigrator() {
        return migrator;
    }

    public String getItem() {
        return item;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getDetail() {
        return detail;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Both prefixes are five characters wide so that log lines line up; for example, a failed
     * event of migrator M on item x.cnf with message "copy failed" and detail "denied" prints
     * "FAIL M x.cnf: copy failed (denied)".
     */
    public String toString() {
        return (success ? "OK   " : "FAIL ") + migrator + " " + item + ": " + message + (detail == null ? "" : " (" + detail + ")");
    }
}
