/*
 * Describes the result of updating a JDBC pool alias: a message and the alias name, followed by
 * the pool's settings. It repeats the fields of JDBCPoolAliasUpdate and adds message and name,
 * both flagged required, plus defaultSpyParms and defaultSnoopParms. Like the input records it is
 * a Structure made only of fields, with ApiField metadata describing each entry and no code that
 * fills or checks them.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Output of updating JDBC pool alias.")
public class JDBCPoolAliasUpdateOut implements Structure {

    /**
     * Flagged required, as is name, yet both are plain String fields that stay null until the code
     * building the response assigns them.
     */
    @ApiField(description = "Success message. Shows the action need to be taken to make the updated settings take effect.", required = true)
    public String message;

    /**
     * Identifies the alias the settings below belong to, a field neither input record has.
     */
    @ApiField(description = "Alias name for JDBC connection pool.", required = true)
    public String name;

    @ApiField(description = "Minimum number of connections the pool must keep open at all times.", defaultValue = "0")
    public int minConnections;

    /**
     * As in the input records, the declared default of 10 is metadata only, and a new instance
     * holds 0.
     */
    @ApiField(description = "Maximum number of connections the pool can have open at one time.", defaultValue = "10")
    public int maxConnections;

    @ApiField(description = "Number of milliseconds the pool can keep an unused connection open.", defaultValue = "60000")
    public int idleMilliseconds;

    @ApiField(description = "URL for the database server.")
    public String url;

    @ApiField(description = "Database user for Integration Server to use to connect to the database.")
    public String uid;

    @ApiField(description = "Password for Integration Server to use to connect to the database.")
    public String password;

    @ApiField(description = "Database driver alias for Integration Server to use to connect to the pool.")
    public String driver;

    @ApiField(description = "Description of the JDBC connection pool.")
    public String description;

    /**
     * Holds the alias's own settings, while defaultSpyParms further down is a separate field for
     * the default set.
     */
    @ApiField(description = "Name and location of the log file where Integration Server will log diagnostic data collected "
            + "by the DataDirect Spy diagnostic feature. This parameter also defines DataDirect Spy attributes.", defaultValue = "SpyAttributes=(log=(file)logs/spy/<alias_name>.log;logTName=yes;timestamp=yes)")
    public String spyParms;

    @ApiField(description = "Name and location of the log file where Integration Server will log diagnostic data collected "
            + "by the DataDirect Snoop tool. This parameter also defines DataDirect Snoop tool attributes.", defaultValue = "ddtdbg.ProtocolTraceEnable=true;ddtdbg.ProtocolTraceMaxline=16;ddtdbg.ProtocolTraceLocation=logs/snoop/<alias_name>.log;ddtdbg.ProtocolTraceShowTime=true")
    public String snoopParms;

    @ApiField(description = "Whether the DataDirect Spy diagnostic feature for DataDirect Connect JDBC drivers is enabled.", defaultValue = "false")
    public boolean spyEnabled;

    @ApiField(description = "Whether the DataDirect Snoop tool for DataDirect Connect JDBC drivers is enabled. ", defaultValue = "false")
    public boolean snoopEnabled;

    /**
     * With maxConnections 10, a value of 30 stands for 3 connections, and the record only carries
     * the number.
     */
    @ApiField(description = "Number of connections, expressed as a percentage of maxcon, that should be available in the pool at all times.", defaultValue = "0")
    public int poolThresholdPercentage;

    @ApiField(description = "Maximum number of requests for connection that can be waiting at one time.", defaultValue = "0")
    public int waitingThread;

    /**
     * Separate from spyParms above: it is null on a new instance and holds only what the response
     * builder assigns.
     */
    @ApiField(description = "Default spy parameters.", defaultValue = "false")
    public String defaultSpyParms;

    /**
     * Pairs with snoopParms in the same way that defaultSpyParms pairs with spyParms.
     */
    @ApiField(description = "Default snoop parameters.", defaultValue = "false")
    public String defaultSnoopParms;

    /**
     * The SSL fields close the record in the same order as in JDBCPoolAliasUpdate, and useSSL, a
     * primitive, reads false when unset.
     */
    @ApiField(description = "Whether to use SSL to connect to the database.", defaultValue = "false", required = false)
    public boolean useSSL;

    @ApiField(description = "SSL version to use when connecting to the database.", required = false)
    public String tlsVersion;

    @ApiField(description = "Truststore alias to use when connecting to the database.", required = false)
    public String truststoreAlias;

    @ApiField(description = "Keystore alias to use when connecting to the database.", required = false)
    public String keystoreAlias;

    @ApiField(description = "Key alias to use when connecting to the database.", required = false)
    public String keyAlias;

}
