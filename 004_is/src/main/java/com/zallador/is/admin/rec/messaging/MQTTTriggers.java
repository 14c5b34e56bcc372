/*
 * Lists the MQTT triggers on the server for a caller.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * All the MQTT triggers in an Integration Server.
 */
@ApiRec(
	description = "List of MQTT triggers on Integration Server. "
)
public class MQTTTriggers implements Structure {

	/**
	 * Typed Object[] so that each element can be either a link or a full trigger record, the two
	 * classes named in oneOf.
	 */
	@ApiField(
		description = "All MQTT triggers.",
		oneOf = { "com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.messaging.MQTTTriggerOut" }
	)
	public Object []	triggers;
}
