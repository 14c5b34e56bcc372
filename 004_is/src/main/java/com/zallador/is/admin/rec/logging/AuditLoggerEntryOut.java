/*
 * Wraps audit log output as an untyped array whose elements are either AuditLogRec or
 * ServerLogDataOut, as named in oneOf. Callers must check each element's runtime type before
 * casting it.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Audit logger output display.")
public class AuditLoggerEntryOut implements Structure {

    @ApiField(description = "Audit logger display lines.", oneOf = {"com.zallador.is.admin.rec.logging.AuditLogRec", "com.zallador.is.admin.rec.logging.ServerLogDataOut"})
    public Object[] logEntries;
}
