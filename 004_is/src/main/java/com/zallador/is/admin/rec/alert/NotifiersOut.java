/*
 * Wraps a list of notifiers for a response.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Set of notifiers.
 * 
 *
 */
@ApiRec(description = "A list of notifiers.")
public class NotifiersOut implements Structure {

	/**
	 * Constructs a notifiers output record.
	 */
	public NotifiersOut() {
	}

	/**
	 * Declared as Object[]; oneOf names NotifierOut as the element type.
	 */
	@ApiField(description = "Set of notifiers.", oneOf = "com.zallador.is.admin.rec.alert.NotifierOut")
	public Object[] notifiers;

}
