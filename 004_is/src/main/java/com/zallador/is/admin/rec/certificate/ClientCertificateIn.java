/*
 * Describes the input for importing a client certificate from a file path and mapping it to a user
 * with a stated usage; all three fields are required.
 */
package com.zallador.is.admin.rec.certificate;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
        description = "Imports a client certificate and maps it to a user."
)
public class ClientCertificateIn implements Validatable, Structure {

    @ApiField(
            description = "File path to the client certificate to import.",
            required = true
    )
    public String filePath;

    @ApiField(
            description = "User name to map to the client certificate.",
            required = true
    )
    public String user;

    /**
     * Limited to the five listed usage strings, the same set that ClientCertificateUpdateIn
     * accepts.
     */
    @ApiField(
            description = "Purpose of the client certificate.",
            required = true,
            validValues = {"SSL Authentication", "Verify", "Encrypt",
                    "Verify and Encrypt", "Message Authentication"}
    )
    public String usage;
}
