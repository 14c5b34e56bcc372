/*
 * Carries the parts of a JWT issuer that can change: the fields of JWTIssuer without the issuer
 * name, so this record does not identify which issuer is being updated.
 */
package com.zallador.is.admin.rec.jwt;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "JWT issuer")
public class JWTIssuerUpdateIn implements Structure {

    @ApiField(description = "Description for trusted issuer.")
    public String description;

    @ApiField(description = "Maximum number of seconds by which the JWT issuer and Integration Server clocks can differ and " +
            "still allow JWT expiry (exp) and not before (nbf) validations to succeed.")
    public int maxIssuerSkew;

    /**
     * Holds IssuerCertMappingsData entries and stays null when it is left out.
     */
    @ApiField(description = "List of all issuer-certificate mappings.")
    public IssuerCertMappingsData[] issuerCertificateMappings;
}
