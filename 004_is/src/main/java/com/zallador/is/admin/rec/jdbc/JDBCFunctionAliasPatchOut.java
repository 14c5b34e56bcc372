/*
 * Response after a PATCH on a JDBC function: a message plus the whole resulting function, with the
 * same fields as JDBCFunctionAlias. Only pool and failFastMode come from JDBCFunctionAliasPatchIn;
 * the other settings are returned as they stand.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Output of replacing a JDBC function.")
public class JDBCFunctionAliasPatchOut implements Structure {
	
	@ApiField(description="Success message, including any action needed to make the updated settings take effect.",
		      required = true)
	public String message;
	
	/**
	 * Names the function; JDBCFunctionAliasPatchIn has no name field, so a PATCH cannot change it.
	 */
	@ApiField(description="Name of the function that points to a connection pool. Cannot be modified by PATCH operation.",
		  required = true)
	public String name;

	@ApiField(description="Alias of the connection pool at which the function points.")
	public String pool;
    
	/**
	 * The text "active" or "inactive"; cache below uses the same pair.
	 */
	@ApiField(description="SQL Autocommit. When active, each SQL statement is executed in its own "
			+ "transaction and automatically committed. Cannot be modified by PATCH operation.", 
			validValues={"active", "inactive"}, 
			required=true)
	public String autocommit;

	@ApiField(description="SQL Statement cache enabled. Cannot be modified by PATCH operation.", 
			validValues={"active", "inactive"}, 
			required=true)
	public String cache;

	/**
	 * A plain int with no declared set of allowed codes, which JDBCFunctionAliasPatchIn has no
	 * field to change.
	 */
	@ApiField(description="SQL Transaction Isolation Level that defines the degree to which one "
			+ "transaction must be isolated from resource or data modifications made by other "
			+ "transactions. Cannot be modified by PATCH operation.", 
			required=true)
	public int isolationLevel;

	@ApiField(description="Description of the function.Cannot be modified by Patch operation. "
			+ "Cannot be modified by PATCH operation.",
		      required=true)
	public String description;

	/**
	 * Read-only current state, returned next to the failFastMode setting below, which the PATCH
	 * body can change.
	 */
	@ApiField(description="Whether the function is currently in fail-fast mode. Cannot be modified "
			+ "by PATCH operation.",
				  required=false)
	public boolean inFailFastMode;

	@ApiField(description="Whether fail-fast mode is enabled for the function.",
				  required=false)
	public boolean failFastMode;
}
