/*
 * Pairs a numeric severity id with its display name.
 */
package com.zallador.is.admin.rec.alert;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/**
 * A severity definition.
 * 
 *
 */
@ApiRec(description = "A severity definition.")
public class Severity implements Structure {

	/**
	 * Constructs a severity record.
	 */
	public Severity() {
	}

	/**
	 * A numeric identifier of the same kind as NotifierOut.severityId.
	 */
	@ApiField(description = "Identifier of a severity.", required = true)
	public int id;

	/**
	 * The text form that the severity-name fields elsewhere, such as AlertIn.severity, take.
	 */
	@ApiField(description = "Display name of the severity.", required = true)
	public String displayName;

}
