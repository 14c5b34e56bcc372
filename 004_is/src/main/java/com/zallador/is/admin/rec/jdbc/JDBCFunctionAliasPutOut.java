/*
 * Response after a PUT on a JDBC function: a message plus the resulting function settings, which
 * mirror JDBCFunctionAliasPutIn and add the name and the current fail-fast state.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Output of replacing a JDBC function.")
public class JDBCFunctionAliasPutOut implements Structure {
	
	@ApiField(description="Success message, including any action needed to make the updated settings take effect.",
		  required = true)
	public String message;
	
	/**
	 * Required here although JDBCFunctionAliasPutIn has no name field.
	 */
	@ApiField(description="Name of the function that points to a connection pool.",
		  required = true)
	public String name;

	@ApiField(description="Alias of the connection pool at which the function points.")
	public String pool;

	/**
	 * The text "active" or "inactive", as in the request; cache below uses the same pair.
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
     * A plain int with no declared set of allowed codes.
     */
    @ApiField(description="SQL Transaction Isolation Level that defines the degree to which one transaction must be isolated from resource or data modifications made by other transactions. ", 
	      required=true)
	public int isolationLevel;

    @ApiField(description="Description of the function.", 
	      required=true)
	public String description;
    
    /**
     * Read-only current state; the request can set only the failFastMode setting below.
     */
    @ApiField(description="Whether the function is currently in fail-fast mode. Cannot be modified by PUT operation.", 
            required=false)
    public boolean inFailFastMode;

    /**
     * Optional in this response although it is required in JDBCFunctionAliasPutIn.
     */
    @ApiField(description="Whether fail-fast mode is enabled for the function.", 
            required=false)
	public boolean failFastMode;
}
