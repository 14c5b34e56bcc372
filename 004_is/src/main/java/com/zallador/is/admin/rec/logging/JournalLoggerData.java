/*
 * One server logger component with its facility codes. CompCode, CompDesc and Facs keep their
 * capitalised names as written, and each facility is a JournalLoggerFacCode record.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "A server logger component")
public class JournalLoggerData implements Structure {

    @ApiField(required = true, description = "Server logger component code")
    public String CompCode;
    @ApiField(description = "Server logger component description")
    public String CompDesc;
    @ApiField(required = true, description = "Server logger facility codes for the component")
    public JournalLoggerFacCode[] Facs;
}
