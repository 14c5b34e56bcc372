package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Full configuration of an event trigger, nesting source, process, window and target records.
 * Numeric settings are primitive ints, so an omitted value reads as 0, not null.
 */
@ApiRec(description="An event trigger.")
public class StreamingTrigger implements Structure {
	@ApiField(description="Streaming connection alias used by the event trigger.")
	/** Streaming connection alias used by the event trigger. */
	public String aliasName;
	
	@ApiField(description="Whether the event trigger is enabled or disabled.")
	/** Whether the event trigger is enabled or disabled. */
	public boolean enabled;
	
	@ApiField(description="Commit mode for the event trigger. Possible Values: AUTO, CLIENT", validValues= {"AUTO", "CLIENT"})
	/** Commit mode for the event trigger. */
	public String commitMode;
	
	@ApiField(description="User account whose credentials are used to execute a service associated with the event trigger.")
	/** User account whose credentials are used to execute a service associated with the event trigger. */
	public String executeUser;
	
	/**
	 * Each consumer holds its own thread, so maxConsumers is also the most threads this trigger
	 * can use for event processing.
	 */
	@ApiField(description="Minimum number of consumers that can concurrently process events for this trigger. "
			+ "Each consumer uses a dedicated thread.")
	/** Minimum number of consumers that can concurrently process events for this trigger. */
	public int minConsumers;
	
	@ApiField(description="Maximum number of consumers that can concurrently process events for this trigger. "
			+ "Each consumer uses a dedicated thread.")
	/** Maximum number of consumers that can concurrently process events for this trigger. */
	public int maxConsumers;
	
	/**
	 * Delay values carry no unit themselves and are read with their matching unit field. For
	 * example, 5 with SECONDS is five seconds, and 5 with MILLISECONDS is five milliseconds.
	 */
	@ApiField(description="Amount of time to wait before adding a consumer for this event trigger.")
	/** Amount of time to wait before adding a consumer for this event trigger. */
	public int consumerExpansionDelay;
	
	@ApiField(description="Unit of measure for consumerExpansionDelay. "
			+ "Possible values: MILLISECONDS, SECONDS, MINUTES, HOURS", validValues= {"MILLISECONDS", "SECONDS", "MINUTES", "HOURS"})
	/** Unit of measure for consumerExpansionDelay. */
	public String consumerExpansionDelayUnit;
	
	@ApiField(description="Amount of time to wait before removing an inactive consumer for this event trigger.")
	/** Amount of time to wait before removing an inactive consumer for this event trigger. */
	public int consumerCleanupDelay;
	
	@ApiField(description="Unit of measure for consumerCleanupDelay. "
			+ "Possible values: MILLISECONDS, SECONDS, MINUTES, HOURS ", validValues= {"MILLISECONDS", "SECONDS", "MINUTES", "HOURS"})
	/** Unit of measure for consumerCleanupDelay. */
	public String consumerCleanupDelayUnit;
	
	@ApiField(description="The frequency with which the event trigger polls for new events.")
	/** The frequency with which the event trigger polls for new events. */
	public int pollingInterval;
	
	/**
	 * Allows only MILLISECONDS and SECONDS, a narrower set than the consumer delay units.
	 */
	@ApiField(description="Unit of measure for pollingInterval. "
			+ "Possible values: MILLISECONDS, SECONDS", validValues= {"MILLISECONDS", "SECONDS"})
	/** Unit of measure for pollingInterval. */
	public String pollingIntervalUnit;
	
	/**
	 * Caps events per poll, separately from maxBuffer, which caps events gathered in one CALCULATE
	 * step.
	 */
	@ApiField(description="Maximum number of events received by the event trigger per polling request.")
	/** Maximum number of events received by the event trigger per polling request. */
	public int pollingRequestSize;
	
	@ApiField(description="Maximum number of events that can be collected in a single CALCULATE step.")
	/** Maximum number of events that can be collected in a single CALCULATE step. */
	public int maxBuffer;
	
	/**
	 * true means parallel and false sequential; as a primitive, an unset value means sequential.
	 */
	@ApiField(description="Whether event processing is done in parallel or sequentially. "
			+ "True specifies parallel processing. False specifies sequential processing.")
	/** Whether event processing is done in parallel or sequentially. */
	public boolean useParallelStreams;
	
	@ApiField(description="Action the event trigger takes when a transient error occurs during event processing.")
	/** Action the event trigger takes when a transient error occurs during event processing. */
	public String transientErrorAction;
	
	@ApiField(description="Action the event trigger takes when a fatal error occurs during event processing.")
	/** Action the event trigger takes when a fatal error occurs during event processing. */
	public String failureAction;
	
	@ApiField(description="Process details for a stream trigger")
	/** Process details for a stream trigger. */
	public StreamingTriggerProcess process;
	
	/**
	 * This is the list wrapper type, so its entries may be Links or full event specifications.
	 */
	@ApiField(description="Event specification for the topic from which the trigger retrieves events.")
	/** Event specification for the topic from which the trigger retrieves events. */
	public StreamingEventSource source;
	
	@ApiField(description="Processing Window configurations for the event trigger.")
	/** Processing Window configurations for the event trigger. */
	public StreamingTriggerWindow window;
	
	@ApiField(description="Details about the target operation for the event trigger such as the target type and target configuration.")
	/** Details about the target operation for the event trigger such as the target type and target configuration. */
	public StreamingTriggerTarget target;
}
