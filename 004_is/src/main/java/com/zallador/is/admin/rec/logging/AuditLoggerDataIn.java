/*
 * Update payload for one audit logger: the subset of AuditLoggerData fields a client may change,
 * without the name, capability and kind flags. The flags and counts are primitives, so inside this
 * object an omitted value cannot be told apart from false or 0. Most of them are marked required;
 * readerThreads is the exception.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Updates for an audit logger configuration.")
public class AuditLoggerDataIn implements Structure {

    @ApiField(required = true, description = "Whether the audit logger is enabled.")
    public boolean enabled;
    @ApiField(required = true, description = "Whether the audit logger writes to a database instead of a file.")
    public boolean database;
    @ApiField(required = true, description = "Whether the audit logger is asynchronous.")
    public boolean asynchronous;
    @ApiField(required = true, description = "Whether the audit logger keeps the internal queue on disk.")
    public boolean guaranteed;
    @ApiField(required = true, description = "Maximum number of log entries for the internal queue.")
    public int maxQueueSize;
    @ApiField(required = true, description = "Maximum times the audit logger should retry writing the entry to the destination if the first attempt fails because of a transient error.")
    public int maxRetries;
    @ApiField(required = true, description = "Number of seconds the audit logger waits between tries to connect to the database. ")
    public long retryWait;
    @ApiField(description = "The log level for the audit logger. This applies to the messaging audit logger.")
    public String level;
    @ApiField(description = "Universal Messaging connection alias the audit logger uses to the audit logging queue on Universal Messaging.")
    public String connectionAlias;
    /**
     * This is the only field in this record with validValues, so queueType must be one of the two
     * listed codes. The matching field in AuditLoggerData has no such restriction.
     */
    @ApiField(required = true, description = "Whether the audit logging queue for the audit logger is an internal, light-weight queue or a Universal Messaging queue.", validValues = {"um", "lwq"})
    public String queueType;
    @ApiField(description = "Number of threads that Integration Server uses to retrieve log entries from the Universal Messaging queue and then write the log entries to the audit logger destination.")
    public int readerThreads;
    /**
     * Each element must carry both a category name and a flag, because both are marked required in
     * AuditLoggerCategories.
     */
    @ApiField(description = "Security actions for which to log security-related events. ")
    public AuditLoggerCategories[] securityCategories;
    /**
     * startup is a String, not a boolean, so its allowed spellings are not restricted here.
     */
    @ApiField(description = "Whether the security audit logger writes security events that occur during Integration Server startup.")
    public String startup;
    @ApiField(description = "The logging level for the messaging audit logger.")
    public String logLevel;
}
