/*
 * Plain data record for the request body that updates a JDBC connection pool alias; it holds only
 * public fields and no logic. Each field's @ApiField annotation gives its API description, whether
 * it is required and, for some, a default written as a string.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
		description = "Fields to update for a JDBC connection pool alias."
)
public class JDBCPoolAliasInUpdate implements Structure {

	/**
	 * Together with maxcon this sets the bounds of the pool size; the defaults 0 and 10 let the
	 * pool drop to no open connections and grow to ten.
	 */
	@ApiField(
			description = "Minimum number of connections the pool must keep open at all times.",
			defaultValue = "0",
			required = true
	)
	public int mincon;

	@ApiField(
			description = "Maximum number of connections the pool can have open at one time.",
			defaultValue = "10",
			required = true
	)
	public int maxcon;

	/**
	 * The field has no initializer, so a new instance holds 0 until it is set; the 60000 default,
	 * one minute of idle time, exists only as annotation text.
	 */
	@ApiField(
			description = "Number of milliseconds the pool can keep an unused connection open.",
			defaultValue = "60000",
			required = true
	)
	public int idle;

	@ApiField(
			description = "URL for the database server.",
			required = true
	)
	public String url;

	@ApiField(
			description = "Database user for Integration Server to use to connect to the database.",
			required = true
	)
	public String uid;

	@ApiField(
			description = "Password for Integration Server to use to connect to the database.",
			required = true
	)
	public String pwd;

	@ApiField(
			description = "Database driver alias for Integration Server to use to connect to the pool.e",
			required = true
	)
	public String driver;

	@ApiField(
			description = "Description of the JDBC connection pool.",
			required = true
	)
	public String description;

	@ApiField(
			description = "Name and location of the log file where Integration Server will log diagnostic data collected by the DataDirect Spy diagnostic feature. This parameter also defines DataDirect Spy attributes.",
			required = true
	)
	public String spyParms;

	@ApiField(
			description = "Name and location of the log file where Integration Server will log diagnostic data collected by the DataDirect Snoop tool. This parameter also defines DataDirect Snoop tool attributes.",
			required = true
	)
	public String snoopParms;

	/**
	 * Each enable flag pairs with spyParms or snoopParms, which name the log file and attributes
	 * that the tool uses when the flag is on.
	 */
	@ApiField(
			description = "Whether to enable DataDirect Spy diagnostic feature for DataDirect Connect JDBC drivers is enabled.",
			defaultValue = "false"
	)
	public boolean spyEnabled;

	@ApiField(
			description = "Whether the DataDirect Snoop tool for DataDirect Connect JDBC drivers is enabled.",
			defaultValue = "false"
	)
	public boolean snoopEnabled;

	/**
	 * This is a percentage, not a count: with maxcon 10 and poolThreshold 20, the description asks
	 * for 2 connections to stay available.
	 */
	@ApiField(
			description = "Number of connections, expressed as a percentage of maxcon, that should be available in the pool at all times.",
			defaultValue = "0",
			required = true
	)
	public int poolThreshold;

	@ApiField(
			description = "Maximum number of requests for connection that can be waiting at one time.",
			defaultValue = "0",
			required = true
	)
	public int waitingThread;

	@ApiField(
			description = "Default spy parameters.",
			defaultValue = "false"
	)
	public String defaultSpyParms;

	@ApiField(
			description = "Default snoop parameters.",
			defaultValue = "false"
	)
	public String defaultSnoopParms;
}
