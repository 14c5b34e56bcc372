package com.wm.app.audit.config;

/** The settings of an audit logger: where and how it writes its entries. */
public interface IAuditLoggerConfig {

    /** The logger's name, such as "Service Logger". */
    String getName();

    /** The queue that holds entries on their way: "lwq" (in the server) or "um" (messaging). */
    String getQueueProviderType();

    /** The messaging connection alias of a "um" queue, or null. */
    String getConnectionAlias();

    /** Whether entries go to the database rather than a file. */
    boolean isDestinationDatabase();

    /** How many times a failed write is tried again. */
    int getRetries();

    /** The seconds between those tries. */
    long getBackoffInSeconds();
}
