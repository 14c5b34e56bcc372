/*
 * Flat output record describing one messaging trigger: its name and connection alias, enablement
 * and last error, queue and acknowledgement sizing, retry and resource-monitoring settings,
 * processing mode and thread limits, exactly-once duplicate handling, priority, client IDs, run
 * states and live counters. The record has public fields and no logic, so the code that fills it
 * sets every value. The only nested structures are the condition records. Some settings that hold
 * numbers are typed as String and others as int, so a consumer has to check each field's type
 * before doing arithmetic.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="A webMethods messaging trigger.")
public class MessagingTriggerOut implements Structure {
	@ApiField(description="Name of the webMethods messaging trigger.")
	public String name;
	
	@ApiField(description="Name of the messaging connection alias used by the webMethods messaging trigger.")
	public String aliasName;
	
	/**
	 * Free text. The description names two expected providers, but nothing in the record enforces
	 * either value.
	 */
	@ApiField(description="Indicates the webMethods messaging provider used with the messaging connection alias. "
							+ "The Type can be Broker or Universal Messaging.")
	public String type;
	
	@ApiField(description="Last error reported for this webMethods messaging trigger.")
	public String lastError;
	
	@ApiField(description="Whether the trigger is enabled.")
	public boolean enabled;
	
	/**
	 * Held as a String even though it counts milliseconds, so a reader must parse it before
	 * comparing or adding.
	 */
	@ApiField(description="Number of millieseconds that Integration Server waits for the remaining documents in the join condition.")
	public String joinExpiresAfter;

	/**
	 * Holds the current capacity as one int. When a throttle below 100% applies, this value
	 * differs from the configured capacity.
	 */
	@ApiField(description="Current maximum capacity for the trigger queue. If the current queue capacity is different from the "
							+ "configured queue capacity (that is, the Queue Capacity Throttle is set to less than 100%), the "
							+ "configured queue capacity is displayed in parenthesis.")	
	public int queueCapacity;

	@ApiField(description="Current refill level for the trigger queue. If the current refill level is different from the "
						+ "configured refill level (that is, the Queue Capacity Throttle is set to less than 100%), the "
						+ "configured refill level is displayed in parenthesis.")	
	public int queueRefillLevel;

	/**
	 * A String, unlike the int queue figures next to it.
	 */
	@ApiField(description="Maximum number of pending document acknowledgements for this trigger.")	
	public String ackQueueSize;

	@ApiField(description="Maximum number of times Integration Servercan re-execute the trigger service if the trigger service "
							+ "fails because of an ISRuntimeException")	
	public int maxRetryAttempts;

	/**
	 * Read together with maxRetryAttempts. For example, 3 attempts at 1000 ms each means the
	 * retries wait roughly a second before each re-execution.
	 */
	@ApiField(description="Number of milliseconds that Integration Server waits between attempts to re-execute the trigger service")	
	public int retryInterval;

	@ApiField(description="How Integration Server handles retry failure for this trigger.")	
	public String onRetryFailure;

	@ApiField(description="The service that Integration Server executes to determine the availability of resources associated "
							+ "with the trigger service.")	
	public String resourceMonitoringService;
	
	@ApiField(description="Whether Integration Server processes the documents in the trigger queue concurrently or serially.")	
	public String processingMode;

	@ApiField(description="Maximum number of server threads that can process documents for this trigger concurrently.")	
	public int maxExecutionThreads;

	@ApiField(description="Whether Integration Server suspends document processing and document retrieval automatically when "
							+ "a trigger service ends with an exception")	
	public boolean suspendOnError;

	/**
	 * The three exactly-once fields describe one feature: whether duplicates are detected, whether
	 * document history is used, and how long history entries live.
	 */
	@ApiField(description="Whether Integration Server uses duplicate detection to ensure exactly-once processing for documents received by this trigger")	
	public boolean exactlyOnceDetectDuplicates;

	@ApiField(description="Whether a document history will be maintained and used to determine whether a document is a duplicate.")	
	public boolean exactlyOnceUseHistory;

	@ApiField(description="Length of time the document history database maintains an entry for a document processed by the trigger")	
	public int exactOnceHistoryTimeToLive;

	@ApiField(description="Whether priority messaging for the trigger is enabled or disabled.")	
	public boolean priorityEnabled;

	/**
	 * Nested condition records. This is the only field that holds other structures.
	 */
	@ApiField(description="webMethods messaging trigger conditions.")	
	public MessagingConditionOut[] conditions;

	@ApiField(description="The client ID for the webMethods messaging trigger.")	
	public String triggerClientId;

	@ApiField(description="The client ID for the default client on Integration Server.")	
	public String defaultClientId;

	/**
	 * Retrieval and processing each have their own state field, so one can be suspended while the
	 * other is active.
	 */
	@ApiField(description="Whether document retrieval is active or suspended for this trigger.")	
	public String retrievalState;

	@ApiField(description="Whether document processing is active or suspended for this trigger.")	
	public String processingState;
	
	/**
	 * Compare it with maxExecutionThreads to see the headroom. For example, 2 busy threads out of
	 * a maximum of 4 leaves 2 free.
	 */
	@ApiField(description="The current number of server threads processing documents for this trigger.")	
	public int currentThreadsProccesing;

	/**
	 * Documents pending in memory. Add persistedQueue to get the total, e.g. 5 volatile plus 7
	 * persisted makes 12 queued.
	 */
	@ApiField(description="The current number of documents in the volatile queue for the trigger.")	
	public int volatileQueue;
	
	@ApiField(description="The current number of documents in the persisted queue for the trigger.")	
	public int persistedQueue;
}
