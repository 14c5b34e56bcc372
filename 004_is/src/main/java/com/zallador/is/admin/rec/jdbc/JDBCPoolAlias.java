/*
 * Describes one JDBC connection pool alias: where and how to reach the database, how many
 * connections to hold, optional diagnostic tracing and optional TLS settings. A JDBC function
 * points at a pool through this name, and the pool points at a driver alias through the driver
 * field.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="A JDBC connection pool alias.")
public class JDBCPoolAlias implements Structure {
	@ApiField(description="Alias name for JDBC connection pool.", required=true)
	public String name;

	/**
	 * With the default of 0, an idle pool is not asked to keep any connection open.
	 */
	@ApiField(description="Minimum number of connections the pool must keep open at all times.", defaultValue = "0")
	public int minConnections;

	/**
	 * Upper bound for the pool, and the base that poolThresholdPercentage below is measured
	 * against.
	 */
	@ApiField(description="Maximum number of connections the pool can have open at one time.", defaultValue = "10")
	public int maxConnections;

	/**
	 * The default of 60000 milliseconds is one minute.
	 */
	@ApiField(description="Number of milliseconds the pool can keep an unused connection open.", defaultValue = "60000")
	public int idleMilliseconds;

	@ApiField(description="URL for the database server.", required=true)
	public String url;

	/**
	 * The database login, which is required together with password.
	 */
	@ApiField(description="Database user for Integration Server to use to connect to the database.", required=true)
	public String uid;

	@ApiField(description="Password for Integration Server to use to connect to the database.", required=true)
	public String password;

	/**
	 * Holds the name of a JDBCDriverAlias rather than a Java class name.
	 */
	@ApiField(description="Database driver alias for Integration Server to use to connect to the pool.", required=true)
	public String driver;
	
	@ApiField(description="Description of the JDBC connection pool.")
	public String description;

	/**
	 * The default writes the log under logs/spy, in a file named after the alias; spyEnabled below
	 * switches the feature on.
	 */
	@ApiField(description=""
			+ "Name and location of the log file where Integration Server will log diagnostic data "
			+ "collected by the DataDirect Spy diagnostic feature. This parameter also defines "
			+ "DataDirect Spy attributes.",
		      defaultValue="SpyAttributes=(log=(file)logs/spy/<alias_name>.log;logTName=yes;timestamp=yes)")
	public String spyParms;

	/**
	 * The default is a semicolon-separated list of key=value settings that puts the trace under
	 * logs/snoop, in a file named after the alias; snoopEnabled below switches the tool on.
	 */
	@ApiField(description=""
			+ "Name and location of the log file where Integration Server will log diagnostic data "
			+ "collected by the DataDirect Snoop tool. This parameter also defines DataDirect "
			+ "Snoop tool attributes.",
		      defaultValue="ddtdbg.ProtocolTraceEnable=true;ddtdbg.ProtocolTraceMaxline=16;"
		      		+ "ddtdbg.ProtocolTraceLocation=logs/snoop/<alias_name>.log;"
		      		+ "ddtdbg.ProtocolTraceShowTime=true")
	public String snoopParms;

	@ApiField(description="Whether the DataDirect Spy diagnostic feature for DataDirect Connect JDBC "
					  + "drivers is enabled.",
			  defaultValue="false")
	public boolean spyEnabled;
	
	@ApiField(description="Whether the DataDirect Snoop tool for DataDirect Connect JDBC drivers is "
					  + "enabled. ",
			      defaultValue="false")
	public boolean snoopEnabled;

	/**
	 * With maxConnections at 10 and this field at 20, the target is 2 free connections at all
	 * times; the default of 0 asks for none.
	 */
	@ApiField(description="Number of connections, expressed as a percentage of maxConnections, "
					  + "that should be available in the pool at all times.",
					  defaultValue="0")
	public int poolThresholdPercentage;

	/**
	 * The default is 0, and it is a plain int with no declared range.
	 */
	@ApiField(description="Maximum number of requests for connection that can be waiting at one time.",
			      defaultValue="0")
	public int waitingThread;

	/**
	 * The TLS fields below are all optional, and none of them is marked required even when this
	 * flag is true.
	 */
	@ApiField(description="Whether to use SSL to connect to the database.",
			  defaultValue = "false", required=false)
	public boolean useSSL;
	
	/**
	 * Free text, with no list of allowed versions declared.
	 */
	@ApiField(description="SSL version to use when connecting to the database.",
			  required=false)
	public String tlsVersion;
	
	@ApiField(description="Truststore alias to use when connecting to the database.",
			  required=false)
	public String truststoreAlias;
	
	@ApiField(description="Keystore alias to use when connecting to the database.",
			  required=false)
	public String keystoreAlias;

	/**
	 * keystoreAlias and keyAlias are separate optional fields, so either can be sent without the
	 * other.
	 */
	@ApiField(description="Key alias to use when connecting to the database.",
			  required=false)
	public String keyAlias;
}
