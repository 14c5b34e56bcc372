/*
 * Carries the optional message text returned by a resource operation, as a one-field API record.
 */
package com.zallador.is.admin.rec.cache;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Information about message returned by a resource operation.")
public class ServiceCache implements Structure {

    @ApiField(
            description = "Message",
            required = false)
    public String message;
}
