/*
 * Lists all audit loggers as an Object array in which each element is either a Link or a full
 * AuditLoggerData, as named in oneOf. Consumers must test each entry's runtime type.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All audit loggers for this Integration Server. ")
public class AuditLoggerOut implements Structure {


    @ApiField(description = "All audit loggers.", oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.logging.AuditLoggerData"})
    public Object[] auditLoggers;
}
