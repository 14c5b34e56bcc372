/*
 * Output wrapper for a package's global variables. The array is typed Object[], while its oneOf
 * names GlobalVariablesDetail as the element record.
 */
package com.zallador.is.admin.rec.globalvariable;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the global variables used in the package along with dependent assets.")
public class GlobalVariablesDetailOut implements Structure {

	@ApiField(description = "List of global variables used in the package along with dependent assets.", 
			oneOf = "com.zallador.is.admin.rec.globalvariable.GlobalVariablesDetail")
	public Object[] globalVariables;
}
