/*
 * Batch update of facility logging levels: a required array of per-facility changes plus an
 * optional top-level threshold. Each element also carries its own threshold, and nothing here says
 * which of the two applies.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Logging level updates for multiple server logger facility codes.")
public class JournalLoggerIn implements Structure {

    @ApiField(description = "Server logger facility log level.")
    public String threshold;
    @ApiField(required = true, description = "Links to all server logger facilities.")
    public JournalLoggerFacCodeIn[] facilities;
}
