/*
 * Response after a JDBC function is created: it returns the fields from JDBCFunctionAliasPostIn
 * and adds the isolation level and both fail-fast fields, which the create body has no way to set.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Output of posting a new JDBC function.")
public class JDBCFunctionAliasPostOut implements Structure {
	
	@ApiField(description="Name of the function that points to a connection pool.",
		  required = true)
	public String name;

	@ApiField(description="Description of the function.",
		      required=true)
	public String description;

	@ApiField(description="Alias of the connection pool at which the function points.")
	public String pool;


	/**
	 * The same "active" or "inactive" text flag as in the request; cache below follows the same
	 * rule.
	 */
	@ApiField(description="SQL Autocommit. When active, each SQL statement is executed in its own transaction "
						 + "and automatically committed.",
		      validValues={"active", "inactive"}, 
		      required=true)
	public String autocommit;
	
	
    @ApiField(description="SQL Statement cache enabled.", 
	      validValues={"active", "inactive"}, 
	      required=true)
	public String cache;
   
    /**
     * The create body has no such field, yet the value is required in this response.
     */
    @ApiField(description="SQL Transaction Isolation Level that defines the degree to which one transaction must be isolated from resource or data modifications made by other transactions. Cannot be specified when creating a new JDBC functional alias.", 
	      required=true)
	public int isolationLevel;

    /**
     * Unlike in JDBCFunctionAlias, both fail-fast fields are marked required in this response.
     */
    @ApiField(description="Whether the function is currently in fail-fast mode. Cannot be specified when creating a new JDBC function.", 
            required=true)
    public boolean inFailFastMode;
    
    @ApiField(description="Whether fail-fast mode is enabled for the function. Cannot be specified when creating a new JDBC function.", 
            required=true)
	public boolean failFastMode;

}
