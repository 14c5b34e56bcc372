/*
 * Describes one publishable document type within a messaging trigger condition, together with the
 * filters applied to documents received for it.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Details about a publishable document type in a webMethods messaging trigger condition.
 */
@ApiRec(
	description =  "Details for a webMethods messaging trigger condition."
)
public class MessagingConditionDetailsOut implements Structure {

	@ApiField(
		description =  "Name of the publishable document type used in the condition for the webMethods messaging trigger."
	)
	public String	documentType;

	/**
	 * Its meaning depends on the provider: it can be a broker-side or local filter, or only the
	 * local filter.
	 */
	@ApiField(
		description   =  "For a trigger that receives documents from Broker, the filter that Broker and/or "
				+ "Integration Server applies to each received document. For a trigger that receives documents "
				+ "from Universal Messaging, the local filter that Integration Server applies to  each received document."
	)
	public String	filter;

	/**
	 * Used only for the one provider kind; there, filter acts as the local filter alongside this
	 * one.
	 */
	@ApiField(
		description   =  "For a trigger that receives documents from Universal Messaging, the provider filter "
				+ "that Universal Messaging applies to each received document."
	)
	public String	umFilter;

}
