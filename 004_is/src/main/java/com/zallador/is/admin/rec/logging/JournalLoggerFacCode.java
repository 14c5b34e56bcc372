/*
 * Read-side view of one facility code with its id, description and current threshold. The update
 * counterpart, JournalLoggerFacCodeIn, keeps only the code and the threshold, and names the code
 * facCode.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A server logger facility code.")
public class JournalLoggerFacCode implements Structure {


    @ApiField(required = true, description = "Facility code.")
    public String code;
    @ApiField(description = "Facility code ID used in server log, such as ISS, ISP, or ISC.")
    public String id;
    @ApiField(description = "Facility code description.")
    public String desc;
    @ApiField(required = true, description = "Facility code logging level.")
    public String threshold;
}
