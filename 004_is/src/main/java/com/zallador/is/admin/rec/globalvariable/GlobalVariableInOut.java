/*
 * Input and output record for one global variable. It holds an optional package name that makes
 * the variable package-level, a required key checked by a pattern, a value, and a secure flag.
 */
package com.zallador.is.admin.rec.globalvariable;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "A global variable in Integration Server.")
public class GlobalVariableInOut implements Structure, Validatable {

	@ApiField(description = "For a package-level global variable, name of the package in which the global variable is defined." + 
			" If packageName is not specified, the global variable is a server-level global variable.")
	public String packageName;
	
	/**
	 * The pattern needs a letter or underscore first, then letters, digits, underscores or dots,
	 * and a last character outside the listed symbols. So "my.var" matches, but "a" is too short
	 * and "x-" ends in a banned symbol.
	 */
	@ApiField(description = "Name of the global variable.", required = true, 
			match = "^[a-zA-Z_]{1,}[a-zA-Z_0-9\\.]{0,}[^\\?\\~\\`!@#\\$%\\^&\\*\\(\\)\\-\\+=\\{\\}\\|\\[\\]\\\\:\";'<>,\\/]$")
	public String key;
	
	@ApiField(description = "Value of the global variable.")
	public String value;

	@ApiField(description = "Whether the global variable value is to be handled " 
			+ "in a secure manner. If true, Integration Server encrypts the value "
			+ "and saves it as an outbound password.", defaultValue = "false")
	public boolean secure;
	
}
