/*
 * Wraps the HTTPS port list, where each element of ports is either a PortLink or a full HttpsPort,
 * so readers must check each element's type.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "All HTTP ports."
)
public class HttpsPortList implements Structure
{
    /**
     * Object[] because the elements can be either of the two classes named in oneOf.
     */
    @ApiField(
        description = "The list of HTTPS ports.",
        oneOf = { "com.zallador.is.admin.rec.port.PortLink", "com.zallador.is.admin.rec.port.HttpsPort" }
    )
    public Object[] ports;
}
