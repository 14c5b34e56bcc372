/*
 * Holds server log output as an array of raw text lines. It is one of the two element shapes
 * allowed in AuditLoggerEntryOut.logEntries.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Server logger output display.")
public class ServerLogDataOut implements Structure {

    @ApiField(description = "Server log display entries.")
    public String[] logEntries;
}
