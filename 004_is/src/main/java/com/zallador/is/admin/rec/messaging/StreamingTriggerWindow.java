/*
 * Plain data record for an event trigger's window: a type string plus a parameters field whose
 * shape that type selects, with no logic of its own.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Event trigger window.")
public class StreamingTriggerWindow implements Structure {
	@ApiField(description = "Type of window.Can be one of the following: SINGLE_EVENT, COUNT_BASED and TIME_BASED."
							+ "SINGLE_EVENT  does not have any name-value pair "
							+ "COUNT_BASED has  the name value-pairs: count, timeout, and timeoutUnit "
							+ "TIME_BASED has the name-value pairs: windowSize, windowSizeUnit, gracePeriod, and gracePeriodUnit",
							validValues = {"SINGLE_EVENT", "COUNT_BASED", "TIME_BASED"})
	public String type;
	/**
	 * The discriminator mapping pairs each type value with a record, so type COUNT_BASED selects
	 * the count-based parameters and SINGLE_EVENT the empty one. A new window type needs matching
	 * entries in validValues, oneOf and this mapping.
	 */
	@ApiField(description = "Parameters for the window.", oneOf = { "com.zallador.is.admin.rec.messaging.StreamingTriggerWindowSingleEvent",
			"com.zallador.is.admin.rec.messaging.StreamingTriggerWindowCountBased",
			"com.zallador.is.admin.rec.messaging.StreamingTriggerWindowTimeBased" }, discriminatorField = "type", discriminatorMapping = { "SINGLE_EVENT, com.zallador.is.admin.rec.messaging.StreamingTriggerWindowSingleEvent", 
				"COUNT_BASED, com.zallador.is.admin.rec.messaging.StreamingTriggerWindowCountBased", "TIME_BASED, com.zallador.is.admin.rec.messaging.StreamingTriggerWindowTimeBased" })
	public String parameters;
}
