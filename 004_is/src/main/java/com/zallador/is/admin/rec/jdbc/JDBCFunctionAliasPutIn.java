/*
 * Full replacement body for a JDBC function, carrying every setting except the name, which does
 * not appear in the body.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="A JDBC function to replace")
public class JDBCFunctionAliasPutIn implements Structure {
	
    /**
     * The only optional field; all the others here are required.
     */
    @ApiField(description="Alias of the connection pool at which to ping the function.",
			  required=false)
	public String pool;
	
	@ApiField(description="SQL Autocommit. When active, each SQL statement is executed in its own transaction "
			+ "and automatically committed. ",
		      validValues={"active", "inactive"}, 
		      required=true)
	public String autocommit;

	@ApiField(description="SQL Statement cache enabled. ", 
			validValues={"active", "inactive"}, 
			required=true)
	public String cache;

	/**
	 * Unlike the PATCH and POST bodies, the PUT body can set the isolation level.
	 */
	@ApiField(description="SQL Transaction Isolation Level that defines the degree to which one transaction must be isolated from resource or data modifications made by other transactions.",
		      required=true)
	public int isolationLevel;

	@ApiField(description="Description of the functional alias.",
		      required=true)
	public String description;

	/**
	 * Required here, so a replacement must state the fail-fast setting explicitly.
	 */
	@ApiField(description="Whether fail-fast mode is enabled for the function.",
				  required=true)
	public boolean failFastMode;

}
