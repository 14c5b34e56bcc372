/*
 * Input body holding the single new value for one extended setting; the setting it applies to is
 * not carried in this record.
 */
package com.zallador.is.admin.rec.server;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Updated extended setting value.")
public class ExtendedResourceValueInput implements Structure {

	@ApiField(description = "The updated value for the extended setting.")
	public String value;
}
