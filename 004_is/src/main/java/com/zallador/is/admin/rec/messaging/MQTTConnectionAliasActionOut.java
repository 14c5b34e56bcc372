/*
 * Returns the outcome of an action on an MQTT connection alias as a single text message.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Result of an administrative action on an MQTT connection alias.
 */
@ApiRec(
	description = "Result of an administrative action on an MQTT connection alias."
)
public class MQTTConnectionAliasActionOut implements Structure {

	/**
	 * One string covers both success and failure; the record has no separate status flag.
	 */
	@ApiField(
		description = "Descriptive success or failure message after performing an action on an MQTT connection alias."
	)
	public String	message;
}
