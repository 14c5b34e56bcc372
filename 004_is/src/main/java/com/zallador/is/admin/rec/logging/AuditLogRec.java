/*
 * One audit log entry returned to a client, and one of the two element shapes allowed in
 * AuditLoggerEntryOut.logEntries. Every field is a String, including timestamps, counts and
 * durations, so values are copied through without parsing. The record combines fields for several
 * kinds of event: security, session, guaranteed delivery, messaging and error. For any one entry,
 * only the group that applies is meaningful and the rest stay null.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Log output display")
public class AuditLogRec implements Structure {

    /**
     * The three context IDs share one description and are meant to be read together. None of them
     * is checked against the others here.
     */
    @ApiField(description = "Context information that provides a consistent, interpretable audit trail of activity that the webMethods Monitor can use to relate entries within the log.")
    public String rootContextID;
    @ApiField(description = "Context information that provides a consistent, interpretable audit trail of activity that the webMethods Monitor can use to relate entries within the log.")
    public String parentContextID;
    @ApiField(description = "Context information that provides a consistent, interpretable audit trail of activity that the webMethods Monitor can use to relate entries within the log.")
    public String contextID;
    /**
     * This timestamp marks when a request entered auditing, and insertTimestamp marks when it was
     * written. Their difference is the delay before writing: 10:00:00.000 and 10:00:00.250 give
     * 250 ms.
     */
    @ApiField(description = "Date and time the auditing request entered the audit subsystem.")
    public String auditTimestamp;
    @ApiField(description = "Date and time the audit record was written to the database or file system. ")
    public String insertTimestamp;
    @ApiField(description = "IP address of the host from which the request originated.")
    public String clientID;
    @ApiField(description = "User name for the client that generated the audit event.")
    public String userID;
    /**
     * Security entries use type and result together. result is free text rather than an enum, so
     * values other than SUCCESS and FAILURE are not rejected here.
     */
    @ApiField(description = "Category for the security event that occurred (authentication, authorization, certificates, configuration, etc.).")
    public String type;
    @ApiField(description = "Text of the logged message or information about the security action.")
    public String message;
    @ApiField(description = "The result of the request for which security action was logged, either SUCCESS or FAILURE.")
    public String result;
    @ApiField(description = "Client application accessing the server.")
    public String clientApplication;
    @ApiField(description = "Name of the service that generated the audit event.")
    public String serviceName;
    /**
     * resubmittable is text, not a boolean, so how true or false is spelled depends on whoever
     * fills it.
     */
    @ApiField(description = "Whether or not webMethods Monitor can resubmit the service. ")
    public String resubmittable;
    @ApiField(description = "IP address or host name of the server on which Integration Server is running.")
    public String serverID;
    /**
     * From sessionState through sessionID, the fields describe one session event and are unset for
     * other kinds of entry.
     */
    @ApiField(description = "Statue of the session. Possible values are STARTED, EXPIRED, and ENDED.")
    public String sessionState;
    @ApiField(description = "Client who initiated the action that caused the session to be created. This can be the IP address of the client, system, or internal connection.  ")
    public String sessionName;
    /**
     * The call count is kept as text, so numeric comparisons need parsing first. The same holds
     * for age and duration.
     */
    @ApiField(description = "Number of services the client has called so far this session.")
    public String rpcs;
    /**
     * The age is milliseconds held as text: a session that lasted one and a half minutes shows
     * 90000.
     */
    @ApiField(description = "How long the session existed (in milliseconds) before it expired or ended.")
    public String age;
    @ApiField(description = "A string Integration Server generates to identify each session uniquely.")
    public String sessionID;
    /**
     * The three tx fields describe one guaranteed delivery transaction. txErrMsg is meaningful
     * only when txStatus reports FAILED.
     */
    @ApiField(description = "Name of the guaranteed delivery process that is running.")
    public String txMsg;
    @ApiField(description = "Status of guaranteed delivery transaction. The status can be: STARTED, ENDED or FAILED.")
    public String txStatus;
    @ApiField(description = "If the transaction failed, the error message that describes the error that occurred.")
    public String txErrMsg;
    /**
     * From uuid through mode, the fields describe one sent or received message. uuid and messageId
     * are separate identifiers: the first is for the message itself, the second is the one the
     * provider assigned.
     */
    @ApiField(description = "Universally unique identifier for the message being sent or received.")
    public String uuid;
    @ApiField(description = "Name of the messaging connection alias associated with the sent or received message. ")
    public String alias;
    @ApiField(description = "Destination to which the message was sent.")
    public String destination;
    @ApiField(description = "The ID assigned to the message by the messaging provider.")
    public String messageId;
    @ApiField(description = "Name of the trigger that received the message.")
    public String trigger;
    @ApiField(description = "Indicates whether Integration Server wrote the log message on behalf of a message producer or consumer for webMethods messaging or JMS messaging.")
    public String mode;
    /**
     * From errorMessage to serviceStack, the fields describe a failed service run. Both the stack
     * trace and the service stack are flattened into single Strings rather than lists.
     */
    @ApiField(description = "Optional error message, describing the type of error.")
    public String errorMessage;
    @ApiField(description = "How long the service ran (in milliseconds) before the error occurred.")
    public String duration;
    @ApiField(description = "Trace that shows the call sequence leading to the error.")
    public String errStackTrace;
    @ApiField(description = "Parent services for the service in which the error occurred.")
    public String serviceStack;
}
