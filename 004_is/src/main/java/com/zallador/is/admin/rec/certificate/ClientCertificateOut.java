/*
 * Describes one imported client certificate as returned by the API: its mapped user, its usage and
 * the short CertificateInfo summary.
 */
package com.zallador.is.admin.rec.certificate;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
        description = "Client certificate details."
)
public class ClientCertificateOut implements Structure, Validatable {


    @ApiField(
            description = "User mapped to the certificate."
    )
    public String user;

    @ApiField(
            description = "Purpose of the certificate."
    )
    public String usage;

    /**
     * Uses CertificateInfo rather than the fuller CertificateDetail carried by
     * ClientCertificateDetails.
     */
    @ApiField(
            description = "Detailed information for the certificate."
    )
    public CertificateInfo certifcateInfo;
}
