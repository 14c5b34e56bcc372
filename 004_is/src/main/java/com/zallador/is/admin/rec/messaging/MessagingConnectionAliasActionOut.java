/*
 * Returns the outcome of an action on a messaging connection alias as one text message.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Result of an administrative action on a webMethods messaging connection alias.
 */
@ApiRec(
	description = "Result of an administrative action on a webMethods messaging connection alias."
)
public class MessagingConnectionAliasActionOut implements Structure {

	/**
	 * A single string covers both success and failure; no separate status flag exists.
	 */
	@ApiField(
		description = "Descriptive success or failure message for performing an action on a webMethods messaging connection alias."
	)
	public String	message;
}
