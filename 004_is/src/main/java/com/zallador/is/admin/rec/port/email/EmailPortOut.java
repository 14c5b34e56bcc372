/*
 * Response record for an action on an email port, holding only a message that tells what the
 * action did.
 */
package com.zallador.is.admin.rec.port.email;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Result of an action on an email port.")
public class EmailPortOut implements Structure {

    @ApiField(description = "What the action did.")
    public String message;
}
