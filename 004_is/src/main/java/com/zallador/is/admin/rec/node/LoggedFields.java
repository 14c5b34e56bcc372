/*
 * Groups the input-side and output-side field selections to log during service auditing; both use
 * the same record type, so one shape describes either direction.
 */
package com.zallador.is.admin.rec.node;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.logging.CustomLoggedFields;

@ApiRec(description = "Input and output fields to log during service auditing.")
public class LoggedFields implements Structure {
	@ApiField(description = "Service input fields to log during service auditing. ")
	public CustomLoggedFields loggedInputFields;
	@ApiField(description = "Service output fields to log during service auditing.")
	public CustomLoggedFields loggedOutputFields;
}
