/*
 * Describes one trusted JWT issuer: its name, a description, its own clock skew, and the
 * truststore and certificate pairs mapped to it. JWTIssuerOut returns these in an array.
 */
package com.zallador.is.admin.rec.jwt;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "JWT issuer")
public class JWTIssuer implements Structure {

    @ApiField(description = "Name of trusted issuer.", required = true)
    public String issuer;

    @ApiField(description = "Description for trusted issuer.")
    public String description;

    /**
     * Per-issuer counterpart of maxGlobalSkew in JWTGlobalSettingsData, which reads 0 when unset.
     */
    @ApiField(description = "Maximum number of seconds by which the JWT issuer and Integration Server clocks can differ and " +
            "still allow JWT expiry (exp) and not before (nbf) validations to succeed.")
    public int maxIssuerSkew;

    /**
     * May be null or empty, since the array has no required flag.
     */
    @ApiField(description = "List of all issuer-certificate mappings.")
    public IssuerCertMappingsData[] issuerCertificateMappings;
}
