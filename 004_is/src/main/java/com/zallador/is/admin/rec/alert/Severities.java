/*
 * Wraps the list of alert severities for a response.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * Alert severities in Integration Server.
 * 
 *
 */
@ApiRec(description = "Alert severities in Integration Server.")
public class Severities implements Structure {

	/**
	 * Constructs a severities record.
	 */
	public Severities() {
	}

	/**
	 * Declared as Object[]; oneOf names Severity as the element type, each pairing an id with a
	 * display name.
	 */
	@ApiField(description = "List of alert severities.", oneOf = { "com.zallador.is.admin.rec.alert.Severity" })
	public Object[] severities;

}
