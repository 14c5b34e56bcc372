/*
 * Describes one condition of a messaging trigger: the service it invokes, how its document types
 * are joined, and one details entry for each document type.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 *  Conditions for a webMethods messaging trigger.
 */
@ApiRec(
	description =  "A webMethods messaging trigger condition."
)
public class MessagingConditionOut implements Structure {

	@ApiField(
		description =  "Name of the condition in the webMethods messaging trigger."
	)
	public String	name;

	@ApiField(
		description =  "Name of the service that Integration Server invokes when it receives documents "
				+ "that satisfy the trigger condition."
	)
	public String	service;

	/**
	 * Holds the text N/A when the condition uses only one document type.
	 */
	@ApiField(
		description =  "The join type for the trigger condition. This field displays N/A if the trigger condition "
				+ "specifies only one publishable document type."
	)
	public String	joinType;

	/**
	 * One String for all the types; conditionDetails gives them one by one.
	 */
	@ApiField(
		description   =  "All the publishable document types used within this condition."
	)
	public String	documentTypes;

	/**
	 * Each element names its own documentType along with the filters for that type.
	 */
	@ApiField(
		description   =  "The details for this condition."
	)
	public MessagingConditionDetailsOut []	conditionDetails;
}
