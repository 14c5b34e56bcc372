/*
 * Response record for a manifest synchronization: an overall result and a message with details,
 * the same shape as the report response.
 */
package com.zallador.is.admin.rec.manifest;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of synchronizing the agent manifest.")
public class SyncResponse implements Structure {

    @ApiField(description = "Overall result.")
    public String result;

    @ApiField(description = "Details of the result.")
    public String message;
}
