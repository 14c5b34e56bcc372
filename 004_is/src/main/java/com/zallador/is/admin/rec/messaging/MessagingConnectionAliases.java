/*
 * Wraps the list of messaging connection aliases in one record, whose single array field lists its
 * entries.
 */
package com.zallador.is.admin.rec.messaging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "List of webMethods messaging connection aliases on Integration Server.")
public class MessagingConnectionAliases implements Structure {

	/**
	 * Declared as Object[], so the Java type admits any element; only oneOf names the two expected
	 * classes.
	 */
	@ApiField(description = "All webMethods messaging connection aliases.", oneOf = {
			"com.zallador.is.admin.rec.Link",
			"com.zallador.is.admin.rec.messaging.MessagingConnectionAliasOut" })
	public Object[] aliases;
}
