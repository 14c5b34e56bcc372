/*
 * Response record with the messaging client's current logger settings: the same seven settings the
 * input record carries, without its fullUpdate switch, each a public field described by ApiField.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Logger settings of the messaging client.")
public class UMClientLoggerOut implements Structure {

    /**
     * The input record names this same setting logSize; here the name carries its unit.
     */
    @ApiField(description = "Maximum size of the client log file, in megabytes.")
    public int logSizeMB;

    @ApiField(description = "Number of client log files kept.")
    public int logDepth;

    @ApiField(description = "Logging level of the client log.")
    public String logLevel;

    @ApiField(description = "Logging level of the client trace log.")
    public String traceLogLevel;

    @ApiField(description = "Stores whose operations are traced.")
    public String traceLogStores;

    @ApiField(description = "Maximum size of the trace log folder.")
    public String traceLogFolderLogSize;

    @ApiField(description = "Maximum size of the trace log of a store.")
    public String traceLogStoreLogSize;
}
