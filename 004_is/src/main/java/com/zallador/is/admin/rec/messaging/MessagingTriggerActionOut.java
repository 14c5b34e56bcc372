/*
 * Result record of an administrative action on a messaging trigger; its one message field carries
 * the success or failure text returned to the caller.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Result of an administrative action on a webMethods messaging trigger.")
public class MessagingTriggerActionOut implements Structure {
	@ApiField(description="Descriptive success or failure message of performing an action on a webMethods messaging trigger.")
	public String message;
}
