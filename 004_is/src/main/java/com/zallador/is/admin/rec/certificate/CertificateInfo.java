/*
 * Describes the short form of a client certificate as an API record, giving subject and issuer
 * common names, the issuer and the serial number, all marked required.
 */
package com.zallador.is.admin.rec.certificate;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Client certificate information.")
public class CertificateInfo implements Structure, Validatable {

    @ApiField(description = "SubjectCN of the certificate.",
            required = true)
    public String subjectCN;

    @ApiField(description = "IssuerCN of the certificate.",
            required = true)
    public String issuerCN;

    /**
     * Kept as one String here, whereas CertificateDetail holds the issuer as a map.
     */
    @ApiField(description = "Issuer of the certificate.",
            required = true)
    public String issuer;

    @ApiField(description = "Serial number of the certificate.",
            required = true)
    public String serialNum;

}
