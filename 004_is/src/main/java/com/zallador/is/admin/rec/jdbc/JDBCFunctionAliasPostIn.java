/*
 * Request body that creates a JDBC function from a name, an optional pool, a description and the
 * autocommit and cache flags.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="JDBC function  to create.")
public class JDBCFunctionAliasPostIn implements Structure {
	
	@ApiField(description="Name of the function to point to a connection pool.",required=true)
	public String name;

	@ApiField(description="Alias of the connection pool at which to point the function.")
	public String pool;

	@ApiField(description="Description of the function.",
			required=true)
	public String description;

	/**
	 * Only "active" or "inactive" are listed, and cache takes the same pair; this body has no
	 * isolation level or fail-fast field.
	 */
	@ApiField(description="SQL Autocommit. When active, each SQL statement is executed in its own "
			+ "transaction and automatically committed.",
			validValues={"active", "inactive"}, 
			required=true)
	public String autocommit;

	@ApiField(description="SQL Statement cache enabled.", 
			validValues={"active", "inactive"}, 
			required=true)
	public String cache;

}
