/*
 * Wraps the array of imported client certificates, each in the ClientCertificateOut form, as one
 * required API field.
 */
package com.zallador.is.admin.rec.certificate;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the client certificates imported into Integration Server.")
public class ClientCertificates implements Structure {

    @ApiField(description = "The imported client certificates.",
            required = true)
    public ClientCertificateOut[] certificates;
}
