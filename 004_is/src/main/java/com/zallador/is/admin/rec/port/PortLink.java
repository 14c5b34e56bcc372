/*
 * Refers to a port by alias and url, both required, along with number and the primary and
 * diagnostic flags; HttpPortList and HttpsPortList can hold it in place of a full port record.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "A link to a port resource."
)
public class PortLink implements Structure
{
    /**
     * Not marked required, unlike alias and url, so a link may omit it and it then reads 0.
     */
    @ApiField(
        description = "The port number."
    )
    public int number;
    @ApiField(
        description = "The port alias.",
        required = true
    )
    public String alias;
    @ApiField(
        description = "The port URL.",
        required = true
    )
    public String url;
    /**
     * A primitive boolean, so an absent flag reads false, which matches the rule that the field is
     * present only when true.
     */
    @ApiField(
        description = "Whether this port is the primary port for Integration Server." +
                      " Field is present only when true."
    )
    public boolean primary;
    @ApiField(
        description = "Indicates whether this port is the diagnostic port for Integration Server." +
                      " Field is present only when true."
    )
    public boolean diagnostic;
}
