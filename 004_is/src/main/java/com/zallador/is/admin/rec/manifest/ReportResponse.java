/*
 * Response record for the agent manifest's provisioning report, carrying only an overall result
 * string and a message with its details.
 */
package com.zallador.is.admin.rec.manifest;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The provisioning report of the agent manifest.")
public class ReportResponse implements Structure {

    @ApiField(description = "Overall result.")
    public String result;

    @ApiField(description = "Details of the result.")
    public String message;
}
