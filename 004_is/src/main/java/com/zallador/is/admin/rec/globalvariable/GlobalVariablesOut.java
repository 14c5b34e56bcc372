/*
 * Output wrapper for every global variable: an Object[] whose oneOf names GlobalVariableInOut, the
 * same record used for input.
 */
package com.zallador.is.admin.rec.globalvariable;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All global variables on Integration Server.")
public class GlobalVariablesOut implements Structure {
	
	@ApiField(description = "All global variables.", 
			oneOf = "com.zallador.is.admin.rec.globalvariable.GlobalVariableInOut")
	public Object[] globalVariables;

}
