/*
 * Carries the body for replacing a JDBC pool alias as plain public fields, with each field's
 * description, default and required flag declared in ApiField metadata rather than in code.
 * JDBCPoolAliasUpdate has the same fields, but this class flags url, uid, password and driver as
 * required, so a replacement has to supply the full connection details. The class holds no logic:
 * nothing here checks ranges, relates the fields to each other or applies the declared defaults.
 */
package com.zallador.is.admin.rec.jdbc;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Fields to update when replacing a JDBC connection pool alias.")
public class JDBCPoolAliasPutIn implements Structure {

    /**
     * The declared default of 0 matches the Java default for an int, so a new instance already
     * holds it, and nothing here keeps it at or below maxConnections.
     */
    @ApiField(description = "Minimum number of connections the pool must keep open at all times.", defaultValue = "0")
    public int minConnections;

    /**
     * A freshly built object holds 0 here, not the declared 10, because the annotation value is
     * metadata and this class never assigns it to the field.
     */
    @ApiField(description = "Maximum number of connections the pool can have open at one time.", defaultValue = "10")
    public int maxConnections;

    /**
     * Likewise a new instance reads 0 rather than 60000 until a value is set.
     */
    @ApiField(description = "Number of milliseconds the pool can keep an unused connection open.", defaultValue = "60000")
    public int idleMilliseconds;

    @ApiField(description = "URL for the database server.", required = true)
    public String url;

    @ApiField(description = "Database user for Integration Server to use to connect to the database.", required = true)
    public String uid;

    @ApiField(description = "Password for Integration Server to use to connect to the database.", required = true)
    public String password;

    @ApiField(description = "Database driver alias for Integration Server to use to connect to the pool.", required = true)
    public String driver;

    @ApiField(description = "Description of the JDBC connection pool.")
    public String description;

    /**
     * The <alias_name> token in the declared default is literal text in the string, and nothing in
     * this class replaces it with the alias name.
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
     * Relative to maxConnections: with maxConnections 10 and a value of 20 the threshold works out
     * to 2 connections, but this class neither computes that nor keeps the value within 0 to 100.
     */
    @ApiField(description = "Number of connections, expressed as a percentage of maxConnections, that should be available in the pool at all times.", defaultValue = "0")
    public int poolThresholdPercentage;

    @ApiField(description = "Maximum number of requests for connection that can be waiting at one time.", defaultValue = "0")
    public int waitingThread;

    /**
     * The TLS string fields after this one have no declared default, so any of them left unset
     * stays null.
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
