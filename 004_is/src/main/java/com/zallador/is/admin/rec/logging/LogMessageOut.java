/*
 * Carries one server log message string as a response body; the message is null if it is never
 * set.
 */
package com.zallador.is.admin.rec.logging;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Server log message")
public class LogMessageOut implements Structure {


    @ApiField(description = "Server log message")
    public String message;
}
