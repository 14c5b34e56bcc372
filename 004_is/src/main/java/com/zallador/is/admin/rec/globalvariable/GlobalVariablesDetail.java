/*
 * Detail record for one global variable as a package uses it. It holds the key, value, secure
 * flag, a scope string and the names of dependent assets. The class implements Validatable and
 * uses the same key pattern as GlobalVariableInOut.
 */
package com.zallador.is.admin.rec.globalvariable;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Global variables used in the package, includes server-level and "
		+ "package-level variables.")
public class GlobalVariablesDetail implements Structure, Validatable {
	
	@ApiField(description = "Name of the global variable.", required = true, 
			match = "^[a-zA-Z_]{1,}[a-zA-Z_0-9\\.]{0,}[^\\?\\~\\`!@#\\$%\\^&\\*\\(\\)\\-\\+=\\{\\}\\|\\[\\]\\\\:\";'<>,\\/]$")
	public String key;
	
	@ApiField(description = "Value of the global variable. Value is masked if secure=true.")
	public String value;

	@ApiField(description = "Whether the global variable value is to be handled "
			+ "in a secure manner. If true, Integration Server encrypts the value "
			+ "and saves it as an outbound password.", defaultValue = "false")
	public boolean secure;
	
	/**
	 * Scope is a plain String that holds package or server rather than an enum, so the type itself
	 * does not reject any other text.
	 */
	@ApiField(description = "For a package-level global variable, returns package and for a "
			+ "server-level global variable, returns server.")
	public String scope;
	
	@ApiField(description = "A list of assets that depend on (use) this global variable.")
	public String[] dependents;
}
