/*
 * Reports a port's Kerberos settings, a JAAS context, a client principal and password, and a
 * service principal with its form, nested in HttpPort, HttpsPort and both HTTP input records.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Kerberos settings for a port."
)
public class KerberosSettings implements Structure
{
    @ApiField(
        description = "The custom JAAS context used for Kerberos authentication."
    )
    public String jaasContext;
    @ApiField(
        description = "The principal to use for Kerberos authentication."
    )
    public String clientPrincipal;
    /**
     * Held as a plain String field like the other settings.
     */
    @ApiField(
        description = "The password for the principal used for Kerberos authentication."
    )
    public String clientPassword;
    /**
     * Has no counterpart in KerberosSettingsIn, so it appears here but cannot be set through the
     * HTTPS inputs.
     */
    @ApiField(
        description = "Displays username, which indicates that the principal name of the service is represented as" +
                      " a named user defined in the LDAP or central user directory used for authentication."
    )
    public String servicePrincipalForm;
    @ApiField(
        description = "Specifies the service that the Kerberos client wants to access."
    )
    public String servicePrincipal;
}
