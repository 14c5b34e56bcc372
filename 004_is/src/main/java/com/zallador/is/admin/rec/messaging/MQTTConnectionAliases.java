package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * List of MQTT connection aliases, which is used to provide information about MQTT connection aliases on Integration Server.
 */
@ApiRec(
	description = "List of MQTT connection aliases on Integration Server."
)
public class MQTTConnectionAliases implements Structure {

	/**
	 * Entries are either Link or MQTTConnectionAliasOut objects, hence Object[]; check each
	 * entry's type before use.
	 */
	@ApiField(
		description = "All MQTT connection aliases.",
		oneOf = { "com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.messaging.MQTTConnectionAliasOut" }
	)
	public Object []	aliases;
}
