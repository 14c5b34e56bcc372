/*
 * Generic result of a resource operation, pairing an integer status with a message; both fields
 * are marked required.
 */
package com.zallador.is.admin.rec.quiesce;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Information about status and message returned by a resource operation.")
public class Status implements Structure {
    @ApiField(description = "Status", required = true)
    public int status;

    @ApiField(description = "Message", required = true)
    public String message;
}
