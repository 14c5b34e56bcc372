/*
 * Configures a custom filter that runs a named service on incoming requests under a given user's
 * credentials, optionally passing it a clone of the payload. Three of its four fields are marked
 * required. payloadClone is optional and, as a primitive boolean, reads false when unset.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Custom filter configuration.")
public class CustomFilterInOut implements Structure, Validatable {
    @ApiField(description = "Whether Enterprise Gateway Server is to invoke the custom service for incoming requests.", required = true, validValues = {"false", "true"})
    public boolean isCustomFilterEnabled;
    @ApiField(description = "Fully qualified name of the service to invoke.", required = true)
    public String customServiceName;
    @ApiField(description = "The user name whose credentials are used to run the service.", required = true)
    public String runAsUser;
    @ApiField(description = "Whether the incoming payload will be cloned and will be passed in custom service input.", required = false, validValues = {"false", "true"})
    public boolean payloadClone;
}
