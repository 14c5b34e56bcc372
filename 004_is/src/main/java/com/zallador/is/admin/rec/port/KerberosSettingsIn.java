/*
 * Carries the Kerberos settings a caller supplies for the HTTPS create and update records; it
 * matches KerberosSettings minus servicePrincipalForm and does not implement Validatable.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Kerberos settings for a port."
)
public class KerberosSettingsIn implements Structure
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
     * A plain String, as in KerberosSettings.
     */
    @ApiField(
        description = "The password for the principal used for Kerberos authentication."
    )
    public String clientPassword;
    @ApiField(
        description = "The service that the Kerberos client wants to access."
    )
    public String servicePrincipal;
}
