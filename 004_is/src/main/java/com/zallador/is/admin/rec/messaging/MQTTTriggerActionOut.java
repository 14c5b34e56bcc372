/*
 * Returns the outcome of an action on an MQTT trigger as one text message.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Result of an administrative action on an MQTT trigger.
 */
@ApiRec(
	description = "Result of an administrative action on an MQTT trigger."
)
public class MQTTTriggerActionOut implements Structure {

	/**
	 * A single string carries both success and failure wording.
	 */
	@ApiField(
		description = "Descriptive success or failure message of performing an action on an MQTT trigger."
	)
	public String	message;
}
