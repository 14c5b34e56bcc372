/*
 * Full configuration and capability view of one audit logger, and one of the two element shapes
 * allowed in AuditLoggerOut.auditLoggers. It holds every setting found in AuditLoggerDataIn plus
 * extra facts: name, licensing, logger kind, allowed destinations and the security result option.
 * The flags and counts are primitives, so one that is never set reads as false or 0 rather than
 * unknown.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "An audit logger.")
public class AuditLoggerData implements Structure {

        @ApiField(required = true, description = "Name of audit logger.")
        public String loggerName;
        @ApiField(required = true, description = "Whether the audit logger is enabled.")
        public boolean enabled;
        @ApiField(description = "Whether the audit logger is licensed for this Integration Server/")
        public boolean licensed;
        /**
         * This flag says which destination is chosen. dBAllowed and fSAllowed below say which
         * destinations this logger supports, so the choice is expected to fall within them.
         */
        @ApiField(required = true, description = "Whether the audit logger writes to a database instead of a file.")
        public boolean database;
        /**
         * asynchronous, guaranteed, maxQueueSize and queueType together describe how entries are
         * queued before they are written.
         */
        @ApiField(required = true, description = "Whether the audit Logger is asynchronous.")
        public boolean asynchronous;
        @ApiField(required = true, description = "Whether the audit logger keeps the internal queue on disk.")
        public boolean guaranteed;
        @ApiField(required = true, description = "Maximum number of log entries for the internal queue.")
        public int maxQueueSize;
        /**
         * Retries are spaced by retryWait seconds. For example, 3 retries with a wait of 10 add up
         * to 30 seconds of waiting between attempts.
         */
        @ApiField(required = true, description = "Maximum times the audit logger should retry writing the entry to the destination if the first attempt fails because of a transient error.")
        public int maxRetries;
        @ApiField(required = true, description = "Number of seconds the audit logger waits between tries to connect to the database. ")
        public long retryWait;
        /**
         * hasLevel tells whether level may be changed. level and logLevel are separate Strings
         * both tied to the messaging logger, and nothing here keeps them equal.
         */
        @ApiField(required = true, description = "Whether the audit logger has a log level that can be updated.")
        public boolean hasLevel;
        @ApiField(description = "The log level for the audit logger. This applies to the messaging audit logger. ")
        public String level;
        /**
         * hasSecurity and hasMessaging identify the logger kind. securityCategories, result and
         * startup apply to the security logger; level and logLevel apply to the messaging logger.
         */
        @ApiField(required = true, description = "Whether the audit logger is the security audit logger.")
        public boolean hasSecurity;
        @ApiField(description = "Whether the audit Logger is the messaging audit logger.")
        public boolean hasMessaging;
        @ApiField(description = "Whether the audit logger can be disabled.")
        public boolean canDisable;
        @ApiField(description = "Whether the audit logger can write to a database.")
        public boolean dBAllowed;
        @ApiField(description = "Whether the audit logger can write to the file system.")
        public boolean fSAllowed;
        /**
         * connectionAlias and readerThreads concern the messaging-provider queue, not the internal
         * light-weight one. readerThreads reads as 0 when unset.
         */
        @ApiField(description = "Universal Messaging connection alias the audit logger uses to write to the audit logging queue on Universal Messaging.")
        public String connectionAlias;
        @ApiField(required = true, description = "Whether the audit logging queue for the audit logger is an internal, light-weight queue or a Universal Messaging queue.")
        public String queueType;
        @ApiField(description = "Number of threads that Integration Server uses to retrieve log entries from the Universal Messaging queue and then write the log entries to the audit logger destination.")
        public int readerThreads;
        /**
         * Each element is one category switch. A null or empty array lists no categories.
         */
        @ApiField(description = "Security actions for which to log security-related events. ")
        public AuditLoggerCategories[] securityCategories;
        @ApiField(description = "Whether the security audit logger generates audit data for a security even upon success, failure, or both.")
        public String result;
        @ApiField(description = "Whether the security audit logger writes security events that occur during Integration Server startup.")
        public String startup;
        @ApiField(description = "The logging level for the messaging audit logger.")
        public String logLevel;


}
