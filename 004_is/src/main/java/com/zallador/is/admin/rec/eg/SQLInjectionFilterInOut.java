/*
 * Record used both to read and to write the SQL injection filter settings. It holds three boolean
 * switches, a database name and the request parameters to check for that database. Only the main
 * switch is marked required.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "SQL injection filter configuration.")
public class SQLInjectionFilterInOut implements Structure, Validatable {
	
	/**
	 * This is a primitive boolean, so a value that is never set reads false and cannot be told
	 * apart from an explicit false.
	 */
	@ApiField(description = "Whether SQL injection filter is enabled.", required = true, validValues = { "false", "true"})
	public boolean isSQLInjectionFilterEnabled;

	@ApiField(description = "Whether database-specific filtering is enabled.", required = false, validValues = { "false", "true"})
	public boolean isDBSQLInjectionEnabled;

	@ApiField(description = "Database against which specific parameters need to be checked.", required = false)
	public String database;

	@ApiField(description = "List of parameters in request which need to be checked for database-specific special characters.", required = false)
	public String[] parameters;

	/**
	 * The declared default of false matches the Java default for a primitive boolean, so both
	 * sides agree when the field is omitted.
	 */
	@ApiField(description = "Whether standard SQL injection protection is enabled. When enabled, Enterprise Gateway Server"
			+ " blocks XML or SOAP payload messages that contain quotation mark ('), number sign (#), or double hyphen (--) anywhere within the message.",
			required = false, defaultValue = "false", validValues = { "false", "true" }	)
	public boolean isStdSQLInjectionEnabled;
	
}
