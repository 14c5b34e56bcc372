/*
 * Describes the fields a caller may change on an existing client certificate: the mapped user and
 * the usage.
 */
package com.zallador.is.admin.rec.certificate;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
        description = "Fields to update for a client certificate."
)
public class ClientCertificateUpdateIn implements Structure, Validatable {


    @ApiField(
            description = "User mapped to the client certificate."
    )
    public String user;

    /**
     * Not marked required, unlike in ClientCertificateIn, but still limited to the same five usage
     * strings.
     */
    @ApiField(validValues = {"SSL Authentication", "Verify", "Encrypt",
            "Verify and Encrypt", "Message Authentication"},
            description = "Purpose of the client certificate.")
    public String usage;
}
