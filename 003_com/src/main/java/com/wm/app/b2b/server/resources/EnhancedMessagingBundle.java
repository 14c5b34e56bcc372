/*
 * Holds log and journal templates for tracking UM and JMS messages, plus a few error texts and
 * bracketed context templates. Tracking keys are built when the class initializes from the
 * facility number 168, a dot and an int code. Error and context keys are bare four-digit numbers.
 * In every tracking template {0} sits at the very start with no space after it, and {1} sits at
 * the end after a space; any extra fields use {2} onward between them. getFacility returns the
 * same 168 that the keys embed.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * A bundle of messages for the UM and JMS messaging subsystem.
 */

public class EnhancedMessagingBundle extends B2BListResourceBundle
{
    /**
     * This value appears in every tracking key and is also what getFacility returns. For example,
     * RECEIVED gives the key "168.100". Changing it renames every tracking key at once.
     */
    private static final int FAC = 168;

    //UM codes
    public static final int SENDING                       = 0;
    /**
     * The int codes are not keys themselves; each becomes one as FAC + "." + code. UM send-side
     * codes run 0 to 11, and DELIVERING and DELIVERED add {2} pubId and {3} destId.
     */
    public static final int SENT                          = 1;
    public static final int SENT_AFTER_WAIT               = 2;
    public static final int SENT_TO_CSQ_ALIAS_DISABLED    = 3;
    public static final int SENT_TO_CSQ_NOT_DRAINED       = 4;
    public static final int SENT_TO_CSQ_AFTER_FAILURE     = 5;
    public static final int SEND_FAILED                   = 6;
    public static final int SENDING_FROM_CSQ              = 7;
    public static final int SENT_FROM_CSQ                 = 8;
    public static final int CSQ_SEND_ATTEMPT_FAILED       = 9;
    public static final int DELIVERING                    = 10;
    public static final int DELIVERED                     = 11;
    /**
     * UM receive-side codes run 100 to 106, and each template takes only {0} and {1}.
     */
    public static final int RECEIVED                      = 100;
    public static final int PREPROCESSING                 = 101;
    public static final int PROCESSING                    = 102;
    public static final int PROCESSED                     = 103;
    public static final int RECEIVE_FAILED                = 104;
    public static final int ACK_SUCCESS                   = 105;
    public static final int ACK_FAILED                    = 106;

    //JMS codes
    public static final int JMS_SENDING                   = 300;
    /**
     * JMS send codes are 300 and 301, and request and receive codes run 400 to 413. The _SERIAL
     * templates drop sessionId and consumerIndex. For example, JMS_REQUEST fills {2} to {5}, but
     * JMS_REQUEST_SERIAL fills only {2}, the timeout.
     */
    public static final int JMS_SENT                      = 301;
    public static final int JMS_REQUEST                   = 400;
    public static final int JMS_REQUEST_TIMEOUT           = 401;
    public static final int JMS_REQUEST_SERIAL            = 402;
    public static final int JMS_REQUEST_TIMEOUT_SERIAL    = 403;
    public static final int JMS_RECEIVED                  = 404;
    public static final int JMS_RECEIVED_SERIAL           = 405;
    public static final int JMS_PREPROCESSING             = 406;
    public static final int JMS_PROCESSING                = 407;
    public static final int JMS_RECEIVE_FAILED            = 408;
    public static final int JMS_PROCESSED                 = 409;
    public static final int JMS_ACKED                     = 410;
    public static final int JMS_ACK_FAILED                = 411;
    public static final int JMS_RECOVERED                 = 412;
    public static final int JMS_RECOVERY_FAILED           = 413;
    
    /**
     * The batch codes run 450 to 453. The forms without _SERIAL add {2} for sessionId.
     */
    public static final int BATCH_JMS_RECEIVED            = 450;
    public static final int BATCH_JMS_RECEIVED_SERIAL     = 451;
    public static final int BATCH_JMS_RECEIVED_NEXT       = 452;
    public static final int BATCH_JMS_RECEIVED_NEXT_SERIAL= 453;

    public static final int LOG_MSG                       = 998;
    public static final int LOG_UNEXPECTED_ERROR          = 999;

    /**
     * These keys are plain decimal text such as "9001", with no facility prefix. Tracking keys
     * always contain a dot, so the two kinds cannot collide.
     */
    public static final String EXCEPTION1                    = String.valueOf(9001);
    public static final String EXCEPTION2                    = String.valueOf(9002);
    public static final String UNEXPECTED_ERROR              = String.valueOf(9999);
    /**
     * Each context template wraps named fields in square brackets. The templates differ in which
     * of uuid, alias, destination, trigger and messageId they include, and in what order, so
     * arguments must follow the order of the chosen template.
     */
    public static final String TWO_ARG_TEMPLATE              = String.valueOf(9800);
    public static final String THREE_ARG_TEMPLATE            = String.valueOf(9801);
    public static final String FOUR_ARG_TEMPLATE             = String.valueOf(9802);
    public static final String FIVE_ARG_TEMPLATE             = String.valueOf(9803);
    public static final String FOUR_ARG_NO_UUID_TEMPLATE     = String.valueOf(9804);
    /**
     * This is fixed text ending in a space, with no placeholders.
     */
    public static final String JOURNAL_LOG_PREFIX            = String.valueOf(9805);
    
    /**
     * The int constants are compile-time constants and are inlined into the key expressions. The
     * String keys come from String.valueOf, so they are not compile-time constants and must be
     * declared above this field; declaring them below it would be an illegal forward reference.
     * Row order does not follow code order.
     */
    static final Object[][] contents =
    {
        // Message Codes
        { FAC + "." + SENDING, "{0}Sending UM message {1}" },
        { FAC + "." + SENT, "{0}Successfully sent UM message {1}"  },
        { FAC + "." + SENT_AFTER_WAIT, "{0}Successfully sent UM message after retry {1}"  },
        { FAC + "." + SENT_TO_CSQ_ALIAS_DISABLED, "{0}UM message written to CSQ because alias is disabled {1}"  },
        { FAC + "." + SENT_TO_CSQ_NOT_DRAINED, "{0}UM message written to CSQ because queue is not drained {1}"  },
        { FAC + "." + SENT_TO_CSQ_AFTER_FAILURE,"{0}UM message written to CSQ because of transient send failure {1}"  },
        { FAC + "." + SEND_FAILED, "{0}Failed to send UM message {1}"  },
        { FAC + "." + SENDING_FROM_CSQ, "{0}Sending UM message from CSQ {1}"  },
        { FAC + "." + SENT_FROM_CSQ, "{0}Successfully sent UM message from CSQ {1}"  },
        { FAC + "." + CSQ_SEND_ATTEMPT_FAILED, "{0}Send attempt from CSQ failed {1}"  },
        { FAC + "." + DELIVERING, "{0}Delivering UM message: pubId={2}, destId={3} {1}"  },
        { FAC + "." + DELIVERED, "{0}Successfully delivered UM message: pubId={2}, destId={3} {1}"  },
        { FAC + "." + RECEIVED, "{0}Received UM message {1}"  },
        { FAC + "." + PREPROCESSING, "{0}Preprocessing UM message {1}"  },
        { FAC + "." + PROCESSING, "{0}Processing UM message {1}"  },
        { FAC + "." + PROCESSED,"{0}Successfully processed UM message {1}"  },
        { FAC + "." + RECEIVE_FAILED, "{0}UM message processing failed {1}"  },
        { FAC + "." + ACK_SUCCESS, "{0}Successfully acknowledged UM message {1}"  },
        { FAC + "." + ACK_FAILED, "{0}UM acknowledgment failed {1}"  },
        { FAC + "." + JMS_SENDING, "{0}Sending JMS message {1}"  },
        { FAC + "." + JMS_SENT, "{0}Successfully sent JMS message {1}"  },
        { FAC + "." + JMS_RECEIVED, "{0}Received JMS message: sessionId={2}, consumerIndex={3} {1}"  },
        { FAC + "." + JMS_RECEIVED_SERIAL, "{0}Received JMS message {1}"  },
        { FAC + "." + JMS_PREPROCESSING, "{0}Preprocessing JMS message {1}"  },
        { FAC + "." + JMS_PROCESSING, "{0}Processing JMS message {1}"  },
        { FAC + "." + JMS_PROCESSED, "{0}Successfully processed JMS message {1}"  },
        { FAC + "." + JMS_ACKED, "{0}Successfully acknowledged JMS message {1}"  },
        { FAC + "." + JMS_ACK_FAILED, "{0}JMS message acknowledgment failed {1}" },
        { FAC + "." + JMS_RECOVERED, "{0}JMS message recovered {1}" },
        { FAC + "." + JMS_RECOVERY_FAILED, "{0}JMS message recovery failed {1}" },
        { FAC + "." + JMS_RECEIVE_FAILED, "{0}JMS message processing failed {1}"  },
        { FAC + "." + JMS_REQUEST, "{0}Requesting JMS message: sessionId={2}, available={3}, timeout={4}, consumerIndex={5} {1}"  },
        { FAC + "." + JMS_REQUEST_TIMEOUT, "{0}JMS message request timed out: sessionId={2}, available={3}, timeout={4}, consumerIndex={5} {1}"  },
        { FAC + "." + JMS_REQUEST_SERIAL, "{0}Requesting JMS message: timeout={2} {1}"  },
        { FAC + "." + JMS_REQUEST_TIMEOUT_SERIAL, "{0}JMS message request timed out: timeout={2} {1}"  },
        { FAC + "." + BATCH_JMS_RECEIVED, "{0}Received JMS Batch Message: sessionId={2} {1}"  },
        { FAC + "." + BATCH_JMS_RECEIVED_SERIAL, "{0}Received JMS Batch Message {1}"  },
        { FAC + "." + BATCH_JMS_RECEIVED_NEXT, "{0}Received next JMS Batch Message: sessionId={2} {1}"  },
        { FAC + "." + BATCH_JMS_RECEIVED_NEXT_SERIAL, "{0}Received next JMS Batch Message {1}"  },        
        // Errors
        { EXCEPTION1, "Test exception1" },
        { EXCEPTION2, "Test exception2: \"{0}\"." },
        { UNEXPECTED_ERROR,  "webMethods Messaging subsystem experienced an unexpected error: {0}"},

        /*
         * Codes used in logging, operational journaling, and messages.
         */
        { TWO_ARG_TEMPLATE, "[alias={0}, trigger={1}]" },
        { THREE_ARG_TEMPLATE, "[uuid={0}, alias={1}, destination={2}]" },
        { FOUR_ARG_TEMPLATE, "[uuid={0}, alias={1}, destination={2}, messageId={3}]" },
        { FIVE_ARG_TEMPLATE, "[uuid={0}, alias={1}, destination={2}, trigger={3}, messageId={4}]" },
        { FOUR_ARG_NO_UUID_TEMPLATE, "[alias={0}, destination={1}, trigger={2}, messageId={3}]" },
        { JOURNAL_LOG_PREFIX, "Message Tracking: "}
    };

    /**
     * No per-instance state exists, so this only runs the base constructor.
     */
    public EnhancedMessagingBundle()
    {
        super();
    }

    /**
     * This returns the shared static array itself, not a copy.
     */
    public Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * This returns FAC, so the reported facility always matches the prefix of the tracking keys.
     */
    public int getFacility()
    {
        return FAC;
    }
    
    @Override
    public String getProdComponent()
    {
        return "S";
    }
}
