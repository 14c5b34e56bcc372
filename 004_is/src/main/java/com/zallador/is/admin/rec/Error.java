/*
 * Describes a server error returned by the admin API. Only the message is marked required; class
 * name, stack trace and cause are documented as depending on a server setting, and cause nests
 * another Error so that a chain of causes can be shown.
 */
package com.zallador.is.admin.rec;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "Information about an error encountered on the server")
public class Error implements Structure {
    @ApiField(description = "Exception class name. Returned when watt.adminapi.returnExceptions is true.")
    public String className;

    @ApiField(description = "Error message", required = true)
    public String message;

    @ApiField(description = "Exception stack trace. Returned when watt.adminapi.returnExceptions is true.")
    public String[] stackTrace;

    @ApiField(description = "The Exception that caused this Exception. Present only if this Exception has a cause and watt.adminapi.returnExceptions is true.")
    public Error cause;

    @ApiField(description = "Additional messages")
    public String[] otherMessages;
}
