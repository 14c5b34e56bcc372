/*
 * Pairs a truststore alias with a certificate alias in it, and JWTIssuer and JWTIssuerUpdateIn
 * hold arrays of these as issuerCertificateMappings.
 */
package com.zallador.is.admin.rec.jwt;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "JWT issuer-certificate mappings.")
public class IssuerCertMappingsData implements Structure {

    @ApiField(description = "Truststore alias associated with the issuer.")
    public String truststoreAlias;

    @ApiField(description = "Certificate alias for the certificate associated with the truststore alias.")
    public String certificateAlias;

}
