/*
 * Update for a single facility: the facility code, which matches code in JournalLoggerFacCode, and
 * the new logging level for it. Both fields are required plain Strings with no listed allowed
 * values.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A server logger facility code")
public class JournalLoggerFacCodeIn implements Structure {

    @ApiField(required = true, description = "Facility code.")
    public String facCode;
    @ApiField(required = true, description = "Facility code logging level")
    public String threshold;
}
