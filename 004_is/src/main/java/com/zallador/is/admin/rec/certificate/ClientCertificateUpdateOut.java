/*
 * Describes the result of a client certificate update, reporting the usage before and after the
 * change together with a message about the action taken.
 */
package com.zallador.is.admin.rec.certificate;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
        description = "Updated client certificate."
)
public class ClientCertificateUpdateOut implements Structure, Validatable {

    /**
     * Compared with usage, shows whether the update changed the certificate's purpose.
     */
    @ApiField(
            description = "Previous usage for the client certificate."
    )
    public String oldUsage;

    @ApiField(
            description = "Current usage for the client certificate."
    )
    public String usage;

    @ApiField(
            description = "Descriptive message of the action performed."
    )
    public String message;

}
