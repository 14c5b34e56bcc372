/*
 * A record carrying the single required message text that reports the outcome of an administrative
 * operation.
 */
package com.zallador.is.admin.rec;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "Result of an administrative action.")
public class Message implements Structure {

    @ApiField(required = true, description = "Message regarding the requested operation.")
    public String message;

}
