/*
 * Output record that reports the outcome of a global variable import as two strings. The status
 * holds success or failure, and the message holds either a success note or the reason for failure.
 */
package com.zallador.is.admin.rec.globalvariable;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

/* Records for Global Variables */

@ApiRec(description = "Result of the administrative action for global variables.")
public class GlobalVariableImportOut implements Structure {
	
	@ApiField(description = "Whether the import of global variables was a success or a failure.")
	public String status;
	
	@ApiField(description = "Message regarding successful import of global variables or the reason for failure.")
	public String message;

}
