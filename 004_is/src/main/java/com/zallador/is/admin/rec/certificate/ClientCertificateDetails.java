/*
 * Pairs a client certificate's mapped user and usage with its full CertificateDetail, the detailed
 * counterpart of ClientCertificateOut.
 */
package com.zallador.is.admin.rec.certificate;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
        description = "Client certificate usage and user mapping details."
)
public class ClientCertificateDetails implements Structure, Validatable {


    @ApiField(
            description = "User mapped to the certificate."
    )
    public String user;

    @ApiField(
            description = "Purpose of the certificate."
    )
    public String usage;

    /**
     * Nested detail record; no field in this record is marked required, so any of them may be
     * absent.
     */
    @ApiField(
            description = "Detailed information for the certificate."
    )
    public CertificateDetail certifcateInfo;
}
