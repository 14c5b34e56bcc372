/*
 * Wraps the HTTP port list, where each element of ports is either a PortLink or a full HttpPort,
 * so readers must check each element's type.
 */
package com.zallador.is.admin.rec.port;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "All HTTP ports"
)
public class HttpPortList implements Structure
{
    /**
     * Typed as Object[] because the elements can be either of the two classes named in oneOf.
     */
    @ApiField(
        description = "The list of HTTP ports.",
        oneOf = { "com.zallador.is.admin.rec.port.PortLink", "com.zallador.is.admin.rec.port.HttpPort" }
    )
    public Object[] ports;
}
