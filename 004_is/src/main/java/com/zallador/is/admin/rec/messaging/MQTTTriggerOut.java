/*
 * Reports one MQTT trigger with its subscription settings, its retry and concurrency limits, and
 * live counters. aliasName ties the trigger to an MQTT connection alias by name, and the alias
 * record's hasTriggers reports that link from the other side. Several fields with a fixed set of
 * values, such as qos, state and onRetryFailure, are held as Strings.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * An MQTT trigger and its associated configuration.
 */
@ApiRec(
	description =  "An MQTT trigger."
)
public class MQTTTriggerOut implements Structure {
	
	@ApiField(
		description = "Name of the MQTT trigger."
	)
	public String	name;
	
	@ApiField(
		description = "Package to which the MQTT trigger belongs."
	)
	public String	packageName;
	
	/**
	 * A name, not a reference to the alias record.
	 */
	@ApiField(
		description = "The MQTT connection alias that the MQTT trigger uses to retrieve messages."
	)
	public String	aliasName;
	
	@ApiField(
		description =  "The topic to which the MQTT trigger is subscribed."
	)
	public String	topic;
	
	/**
	 * Descriptive text, not the 0 to 2 int used for the alias's will QoS.
	 */
	@ApiField(
		description =  "Descriptive value of the quality of service of the MQTT trigger."
	)
	public String	qos;

	@ApiField(
		description = "Service that is invoked when the MQTT trigger receives a message."
	)
	public String serviceName;
	
	@ApiField(
		description = "Type indicating how Integration Server decodes the payload of the MQTT message when placing "
		+ "it in the input pipeline for the trigger service."
	)
	public String	decodingType;
	
	/**
	 * Free text covering enabled, disabled or suspended; status gives whether the trigger is
	 * running.
	 */
	@ApiField(
		description = "Whether the MQTT trigger is enabled, disabled, or suspended."
	)
	public String	state;
	
	@ApiField(
		description = "How Integration Server acknowledges messages received on behalf of a MQTT trigger."
	)
	public String acknowledgmentMode;

	@ApiField(
		description = "Descriptor that indicates which credentials Integration Server should use when invoking"
			+ " services associated with the MQTT trigger."
	)
	public String executionUser;
	
	/**
	 * Upper bound for currentThreadCount below.
	 */
	@ApiField(
		description = "Maximum number of messages that Integration Server can process for the trigger concurrently."
	)
	public int	maxExecutionThreads;
	
	/**
	 * Upper bound for currentQueueSize below.
	 */
	@ApiField(
		description = "Maximum number of messages that the MQTT trigger queue can contain."
	)
	public int queueCapacity;

	@ApiField(
		description = "Maximum number of times Integration Server attempts to re-execute the trigger service."
	)
	public int	maxRetryAttempts;

	/**
	 * Milliseconds, unlike the seconds used for alias timeouts; 1000 means one second.
	 */
	@ApiField(
		description = "Number of milliseconds that Integration Server waits between retry attempts."
	)
	public int	retryInterval;

	/**
	 * A String holding the code 0 or 1 rather than an int or enum.
	 */
	@ApiField(
		description = "Action that Integration Server takes upon retry failure for an MQTT trigger, where 0 specifies "
		+ "\"Throw service exception\" and 1 specifies \"Suspend and retry later\"."
	)
	public String	onRetryFailure;

	@ApiField(
		description = "A service that checks the availability of resources used by a trigger."
	)
	public String	resourceMonitoringService;

	/**
	 * Free text in which a reason in parentheses can follow Not Running.
	 */
	@ApiField(
		description = "The status of the MQTT trigger, which can be Running or Not Running (reason) where reason "
		+ "identifies why the trigger is not running, such as Not Running (Connection Alias Not Running)."
	)
	public String	status;
	
	@ApiField(
		description = "Current number of messages in the local trigger queue."
	)
	public int	currentQueueSize;

	@ApiField(
		description = "Current number of server threads processing messages for this MQTT trigger."
	)
	public int	currentThreadCount;
	
	/**
	 * Holds only the most recent error.
	 */
	@ApiField(
		description = "The most recent error associated with the MQTT trigger."
	)
	public String	lastError;

}
