/*
 * Returns a message and a status string from Enterprise Gateway operations; neither annotation
 * limits its field to a set of values.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Common output configuration for Enterprise Gateway.")
public class CommonOut implements Structure {
    @ApiField(description = "Success or error message.")
    public String message;
    @ApiField(description = "Success or error status.")
    public String status;
}
