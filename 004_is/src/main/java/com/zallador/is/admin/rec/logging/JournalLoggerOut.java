/*
 * Result of a facility update. It lists each facility as either a Link or a JournalLoggerData
 * component, as named in oneOf, so each element needs a runtime type check.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of updates to server logger facilities.")
public class JournalLoggerOut implements Structure {

    @ApiField(description = "All server logger facilities.", oneOf = {"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.logging.JournalLoggerData"})
    public Object[] facilities;
}
