/*
 * Reports one JMS trigger's configuration and runtime state as plain public fields, with its
 * destinations and routing rules nested as arrays of JMSDestinationOut and JMSRoutingRuleOut.
 * Several settings that read as numbers or flags, such as onRetryFailure, exactlyOnceUseHistory
 * and maxPrefetchSize, are carried as strings, so readers compare text rather than values.
 * Primitive fields hold 0 or false when never set.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * A JMS trigger.
 */
@ApiRec(description="A JMS trigger.")
public class JMSTriggerOut implements Structure {
    
    @ApiField(description="Name of the JMS trigger.")
    public String name;
    
    @ApiField(description="Last error reported for this JMS trigger.")
    public String lastError;
    
    /**
     * Differs from status below: for example, a disabled trigger can report a disabled state and a
     * status of Not Running (trigger disabled).
     */
    @ApiField(description="Whether the JMS trigger is enabled, disabled, or suspended.")
    public String state;

    @ApiField(description="The status of the JMS trigger, which can be: Running or Not Running (reason), where reason identifies why the trigger is not running, such as Not Running (trigger disabled).")
    public String status;

    @ApiField(description="JMS connection alias that the JMS trigger uses to retreive messages. ")
    public String aliasName;
    
    @ApiField(description="Type of JMS trigger, which can be: standard SOAP (SOAP-JMS).")
    public String type;

    @ApiField(description="How Integration Server acknowledges messages received on behalf of a JMS trigger.")
    public String acknowledgmentMode;

    @ApiField(description="The user whose credentials Integration Server uses when invoking services associated with the JMS trigger.")
    public String executionUser;
    
    /**
     * Decides whether the expiresAfter time-out below is in force.
     */
    @ApiField(description="Whether the join expires after the time period specified in field expireAfter.")
    public boolean joinExpires;
    
    /**
     * In milliseconds inside an int: the one-day default is 86,400,000, well under the int limit
     * of 2,147,483,647, which caps the value at just under 25 days.
     */
    @ApiField(description="How long Integration Server waits for the remaining documents in the join. The default join time-out is 1 day. (displayed in milliseconds)")
    public int expiresAfter;
    
    @ApiField(description="Whether the JMS trigger uses a serial or concurrent processing mode.")
    public String processingMode;
    
    /**
     * Limits concurrent work, so it matters mainly when processingMode is concurrent.
     */
    @ApiField(description="Maximum number of messages that Integration Server can process for the trigger at concurrently.")
    public int maxExecutionThreads;
    
    @ApiField(description="Nnumber of connections this trigger makes to the JMS provider.")
    public int connectionCount;
    
    @ApiField(description="Maximum number of messages that the trigger service can receive at one time.")
    public int maxBatchMessages;
    
    @ApiField(description="Maximum number of times Integration Server attempts to re-execute the trigger service.")
    public int maxRetryAttempts;
    
    /**
     * Works with maxRetryAttempts; for example, 3 attempts and 1000 here let a failing service run
     * up to four times, with one second between runs.
     */
    @ApiField(description="Number of milliseconds that Integration Server waits between retry attempts.")
    public int retryInterval;
    
    /**
     * A String holding the code 0 or 1, so "1" selects suspend and retry later; compare it as
     * text, not as a number.
     */
    @ApiField(description="Action that Integration Server uses upon retry failure for an JMS trigger, where 0 specifies \"Throw service exception\" and 1 specifies \"Suspend and retry later\".")
    public String onRetryFailure;

    @ApiField(description="Service that programmatically checks the availability of resources used by a trigger.")
    public String resourceMonitoringService;

    @ApiField(description="Whether exactly-once processing is enabled for the JMS trigger. When enabled, Integration Server checks a message's redelivery count to determine whether the trigger has received the message before.")
    public boolean exactlyOnceDetectDuplicates;

    /**
     * A String even though its description is a yes/no question, unlike the boolean
     * exactlyOnceDetectDuplicates just above.
     */
    @ApiField(description="Whether a document history database is maintained and used to determine whether a message is a duplicate.")
    public String exactlyOnceUseHistory;
    
    /**
     * Also a String, so the time unit is whatever the text carries rather than a fixed number of
     * milliseconds.
     */
    @ApiField(description="Length of time the document history database maintains an entry for a message processed by the JMS trigger.")
    public String exactlyOnceUseHistoryTimeToLive;

    @ApiField(description="Service that determines if the message status is New, Duplicate, or In Doubt.")
    public String documentResolverService;

    /**
     * Numeric in meaning but held as a String, so a reader must parse it before doing arithmetic.
     */
    @ApiField(description="Maximum number of messages that are retrieved and cache per request for this trigger. Using pre-fetch cache can speed up the retrieval of messages from webMethods Broker or Universal Messaging.")
    public String maxPrefetchSize;

    @ApiField(description="The type of join for a JMS trigger that receives messages from multiple destinations.")
    public String joinType;

    /**
     * With more than one destination, joinType above says how their messages are combined.
     */
    @ApiField(description="The list of destinations from which the trigger will receive messages.")
    public JMSDestinationOut[] destinations;
    
    /**
     * Each entry pairs a body filter with a service, as JMSRoutingRuleOut defines.
     */
    @ApiField(description="The list of routing rules that the trigger uses.")
    public JMSRoutingRuleOut[] routingRules;

}
