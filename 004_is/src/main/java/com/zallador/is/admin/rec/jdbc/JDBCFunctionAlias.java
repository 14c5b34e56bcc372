/*
 * Describes one JDBC function, a named entry that points at a connection pool alias, along with
 * its autocommit, statement cache and isolation settings and its fail-fast state.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="A JDBC function")
public class JDBCFunctionAlias implements Structure {

    @ApiField(description="Name of the function to point to a connection pool.", required=true)
    public String name;

    /**
     * Holds the name of a JDBCPoolAlias, and it is not marked required.
     */
    @ApiField(description="Alias of the connection pool at which to point the function.")
    public String pool;

    /**
     * Stored as the text "active" or "inactive" rather than as a boolean; cache below uses the
     * same pair.
     */
    @ApiField(description="SQL Autocommit. When active, each SQL statement is executed in its own transaction "
                             + "and automatically committed. Cannot be modified.",
		      validValues={"active", "inactive"}, 
		      required=true)
	public String autocommit;
	
	@ApiField(description="SQL Statement cache enabled. Cannot be modified.",
           validValues={"active", "inactive"}, 
           required=true)
	public String cache;
	
	/**
	 * A plain int; no set of allowed codes is declared for it here.
	 */
	@ApiField(description="SQL Transaction Isolation Level that defines the degree to which one transaction must be isolated from resource or data modifications made by other transactions. Cannot be modified.",
		      required=true)
	public int isolationLevel;
	
	@ApiField(description="Description of the function.",
		      required=true)
	public String description;

	/**
	 * inFailFastMode reports the current state, while failFastMode below holds the setting itself.
	 */
	@ApiField(description="Whether the function is currently in fail-fast mode. Cannot be modified.",
				  required=false)
	public boolean inFailFastMode;

	@ApiField(description="Whether fail-fast mode is enabled for the function.",
				  required=false)
	public boolean failFastMode;

}
